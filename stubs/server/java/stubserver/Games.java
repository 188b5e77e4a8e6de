package stubserver;

import com.google.gson.JsonObject;

/** Endpoints of J44-J49: games and quizzes (com.talmetra, com.teldalor). */
final class Games {
    private Games() {
    }

    static void register(Router r) throws Exception {
        // J49 SingleChoice: the book with its units and questions; an unknown id gets errorCode 1.
        r.on("SingleChoiceServlet", new Router.Handler() {
            public Object handle(Req req) throws Exception {
                JsonObject book = Data.find(Data.array("games/singlechoice.json"), "bookId", req.get("id", ""));
                if (book == null) {
                    return "{\"errorCode\":1}";
                }
                book = book.deepCopy();
                book.addProperty("errorCode", 0);
                return book.toString();
            }
        });
    }
}
