package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Endpoints of J08-J12, J14: preschool content, quizzes, voice tools, zoo, culture. */
final class Preschool {
    private Preschool() {
    }

    static void register(Router r) throws Exception {
        // The culture books (ActGxBook: type=book) and a book's entries (ActGxMenu: type=menu&id);
        // each entry names its audio and its timed text file, which ActGxPlayer fetches.
        r.on("GxServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                if ("book".equals(req.get("type"))) {
                    return listBack(Data.array("preschool/gx_books.json"));
                }
                if ("menu".equals(req.get("type"))
                        && Data.find(Data.array("preschool/gx_books.json"), "id", req.get("id", "")) != null) {
                    return listBack(Data.where(Data.array("preschool/gx_menus.json"), "book", req.get("id")));
                }
                return "{\"errorCode\":1,\"datas\":[]}";
            }
        });
        // The character dictionary (oprator=4): the entries of one character, [] when it has none.
        r.on("WordServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray out = new JsonArray();
                if ("4".equals(req.get("oprator"))) {
                    out = Data.where(Data.array("preschool/words.json"), "word", req.get("word", ""));
                }
                return out.toString();
            }
        });
    }

    private static String listBack(JsonArray datas) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 0);
        o.add("datas", datas);
        return o.toString();
    }
}
