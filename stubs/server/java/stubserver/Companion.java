package stubserver;

/** Endpoints of J13: the voice companion. */
final class Companion {
    private Companion() {
    }

    static void register(Router r) throws Exception {
    }
}
