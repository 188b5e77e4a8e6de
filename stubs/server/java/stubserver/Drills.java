package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Endpoints: drills (net.talmetra). */
final class Drills {
    private Drills() {
    }

    static void register(Router r) throws Exception {
        // Grammar lesson and its exercises; errorCode 1 for an unknown id.
        r.on("grammer/getGrammerDetail.do", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return found(Data.find(Data.array("drills/grammar.json"), "id", req.get("id", "")), 1);
            }
        });
        // A word book's menus; "word" carries the menu's words as JSON text.
        Router.Handler menus = new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray out = new JsonArray();
                for (JsonElement e : Data.where(Data.array("drills/wordbook.json"), "book_id", req.get("book_id", ""))) {
                    JsonObject m = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.add("book_id", m.get("book_id"));
                    o.add("menu_index", m.get("menu_index"));
                    o.addProperty("word", m.get("words").toString());
                    out.add(o);
                }
                JsonObject body = new JsonObject();
                body.add("menus", out);
                return body.toString();
            }
        };
        r.on("ilesson-service/BookMenuServlet", menus);
        r.on("word-service/BookMenuServlet", menus);
        // One word's card; an unknown word gets the cut-off answer ending in ," that the app skips.
        r.on("ilesson-service/myservlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                String key = req.get("key", "");
                JsonObject w = Data.find(Data.array("drills/words.json"), "word", key);
                return w != null ? w.toString() : "{\"word\":\"" + key.replace("\"", "") + "\",\"";
            }
        });
        // Sentences: the English chapter of book id, chapter cp (the scanned url with tp=1).
        r.on("s/e", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonObject found = null;
                for (JsonElement e : Data.where(Data.array("drills/en_chapters.json"), "id", req.get("id", ""))) {
                    if (e.getAsJsonObject().get("cp").getAsString().equals(req.get("cp", ""))) {
                        found = e.getAsJsonObject();
                    }
                }
                return found(req.getInt("tp", 0) == 1 ? found : null, 1);
            }
        });
        // Listening passage with judge and choice questions.
        r.on("listen100/getListenDetail.do", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return found(Data.find(Data.array("drills/listen100.json"), "id", req.get("id", "")), 1);
            }
        });
        // A classical text with notes and translation.
        r.on("guoxue/loadGuoXue.do", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return found(Data.find(Data.array("drills/guoxue.json"), "uid", req.get("uid", "")), 1);
            }
        });
        // A video's exercises, by book and chapter, by chapter id, or by the video's path.
        r.on("getExciseByBookidAndIndex.do", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonObject found = null;
                for (JsonElement e : Data.where(Data.array("drills/video_excise.json"), "bookID", req.get("bookID", ""))) {
                    if (e.getAsJsonObject().get("index").getAsString().equals(req.get("index", ""))) {
                        found = e.getAsJsonObject();
                    }
                }
                return excise(found);
            }
        });
        r.on("loadExciseByChapterID.do", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return excise(Data.find(Data.array("drills/video_excise.json"), "id", req.get("id", "")));
            }
        });
        r.on("loadVideoExcise.do", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return excise(Data.find(Data.array("drills/video_excise.json"), "parameter", req.get("parameter", "")));
            }
        });
    }

    /** The item with errorCode 0, or {"errorCode":code} when there is none. */
    private static String found(JsonObject item, int code) {
        JsonObject o = item == null ? new JsonObject() : item.deepCopy();
        o.addProperty("errorCode", item == null ? code : 0);
        return o.toString();
    }

    /** A video exercise set as {pointTitle, rows}; no set gives no rows, which the app reports as failed. */
    private static String excise(JsonObject set) {
        JsonObject o = new JsonObject();
        if (set != null) {
            o.add("pointTitle", set.get("pointTitle"));
            o.add("rows", set.get("rows"));
        }
        return o.toString();
    }
}
