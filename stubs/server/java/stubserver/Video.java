package stubserver;

/** Endpoints of J15-J18: videos. */
final class Video {
    private Video() {
    }

    static void register(Router r) throws Exception {
    }
}
