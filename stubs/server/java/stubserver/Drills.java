package stubserver;

/** Endpoints of J36-J43: drills (net.talmetra). */
final class Drills {
    private Drills() {
    }

    static void register(Router r) throws Exception {
    }
}
