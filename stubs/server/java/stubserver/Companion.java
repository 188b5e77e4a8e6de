package stubserver;

/** Endpoints of J13: the voice companion. */
final class Companion {
    private Companion() {
    }

    static void register(Router r) throws Exception {
        // The register-code (licence) server: a stand-in that always refuses. Activating a card
        // answers errorCode 1 (no such card); checking a kept code (check=true) answers 3 (expired).
        r.on("RegisterServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) {
                return "{\"errorCode\":" + ("true".equals(req.get("check")) ? 3 : 1) + "}";
            }
        });
    }
}
