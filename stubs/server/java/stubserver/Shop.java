package stubserver;

/** Endpoints of J19-J21: shop, books, downloads. */
final class Shop {
    private Shop() {
    }

    static void register(Router r) throws Exception {
    }
}
