package stubserver;

/** Endpoints of J01-J07: start, home pages, account, nearby, history, credits. */
final class Home {
    private Home() {
    }

    static void register(Router r) throws Exception {
    }
}
