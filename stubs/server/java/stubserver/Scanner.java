package stubserver;

/** Endpoints of J22-J26: scanned codes, Chinese and English textbooks, listening, word games. */
final class Scanner {
    private Scanner() {
    }

    static void register(Router r) throws Exception {
    }
}
