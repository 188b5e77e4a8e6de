package stubserver;

/** Endpoints of J08-J12, J14: preschool content, quizzes, voice tools, zoo, culture. */
final class Preschool {
    private Preschool() {
    }

    static void register(Router r) throws Exception {
    }
}
