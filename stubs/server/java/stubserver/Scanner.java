package stubserver;

/** Endpoints of J22-J32: scanned codes and textbook readers. */
final class Scanner {
    private Scanner() {
    }

    static void register(Router r) throws Exception {
    }
}
