package stubserver;

/** Endpoints of J44-J49: games and quizzes (com.talmetra, com.teldalor). */
final class Games {
    private Games() {
    }

    static void register(Router r) throws Exception {
    }
}
