package stubserver;

/** Endpoints of J33-J35: idioms, speaking, tutor. */
final class Idioms {
    private Idioms() {
    }

    static void register(Router r) throws Exception {
    }
}
