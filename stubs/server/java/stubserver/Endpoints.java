package stubserver;

/** Every area's endpoints, registered on the router at start. */
final class Endpoints {
    private Endpoints() {
    }

    static void registerAll(Router r) throws Exception {
        Home.register(r);
        Preschool.register(r);
        Video.register(r);
        Shop.register(r);
        Scanner.register(r);
        Idioms.register(r);
        Drills.register(r);
        Games.register(r);
        Companion.register(r);
        Readers.register(r);
    }
}
