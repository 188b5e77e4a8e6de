package stubserver;

/** Endpoints of J27-J32: dictionary, appreciation, maths, audio player, lists, picture books. */
final class Readers {
    private Readers() {
    }

    static void register(Router r) throws Exception {
    }
}
