package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
        // The content of the preschool screens: type=N a type's list (10 the idioms, 11 and 12 songs
        // and riddles, 13 the why questions, others their menus of {id,name} beans), id=N one item,
        // idomId=N one idiom. {"error":0,"content":...}; nothing found gives error 1.
        r.on("XuebanServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonElement found = null;
                int type = req.getInt("type", -1);
                if (req.get("id") != null) {
                    found = Data.find(Data.array("preschool/contents.json"), "id", req.get("id"));
                } else if (req.get("idomId") != null) {
                    found = Data.find(Data.array("preschool/idioms.json"), "id", req.get("idomId"));
                } else if (type == 10) {
                    found = Data.array("preschool/idioms.json");
                } else if (type == 11 || type == 12) {
                    found = Data.where(Data.array("preschool/contents.json"), "type", "" + type);
                } else if (type == 13) {
                    found = Data.array("preschool/whys.json");
                } else if (type >= 0) {
                    found = Data.where(Data.array("preschool/menus.json"), "type", "" + type);
                }
                JsonObject o = new JsonObject();
                boolean none = found == null || found.isJsonArray() && found.getAsJsonArray().size() == 0;
                o.addProperty("error", none ? 1 : 0);
                if (!none) {
                    o.add("content", found);
                }
                return o.toString();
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
