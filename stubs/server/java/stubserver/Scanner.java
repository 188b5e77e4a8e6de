package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Endpoints: scanned codes, Chinese and English textbooks, listening, word games. */
final class Scanner {
    private Scanner() {
    }

    static void register(Router r) throws Exception {
        // A Chinese book's content by tp (the code's type): 1 a chapter (also 8 and 17, which the app
        // asks as 1), 2 the chapter's new words as text, 3 the book's listening items, 4, 5 and 7 the book's
        // word games by chapter, 18 the chapter's sentences to appreciate. "1" for what the book lacks.
        // 6 (word explanations) passes on to Idioms.
        r.on("s/s", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                int tp = req.getInt("tp", 0);
                if (tp == 6) {
                    return null;
                }
                JsonObject book = Data.find(Data.array("scanner/zh_books.json"), "id", req.get("id", ""));
                if (book == null) {
                    return "1";
                }
                JsonObject chapter = Data.find(book.getAsJsonArray("chapters"), "cp", req.get("cp", ""));
                JsonElement out = null;
                if (tp == 1) {
                    out = chapter;
                } else if (tp == 2 && chapter != null) {
                    return chapter.get("word").getAsString();
                } else if (tp == 18 && chapter != null) {
                    out = chapter.get("rows");
                } else if (tp == 3) {
                    JsonObject o = new JsonObject();
                    o.add("path", book.get("path"));
                    o.add("listens", book.get("listens"));
                    out = o;
                } else if (tp >= 4 && tp <= 7) {
                    JsonObject o = new JsonObject();
                    o.addProperty("errorCode", 0);
                    o.add("datas", book.get("datas"));
                    out = o;
                }
                return out == null ? "1" : out.toString();
            }
        });
        // Menu: the study modules a chapter has ("extra_N" switches module N on); nothing for an unknown one.
        r.on("ilesson-data-manager/BookMenuServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                for (JsonElement e : Data.where(Data.array("scanner/menus.json"), "bid", req.get("bid", ""))) {
                    if (e.getAsJsonObject().get("mid").getAsString().equals(req.get("mid", ""))) {
                        return e.toString();
                    }
                }
                return "";
            }
        });
        // EnListen: a book's word menus (the data of Games' app-service/BookMenuServlet), words as JSON text.
        r.on("book-service/BookMenuServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray menus = new JsonArray();
                for (JsonElement e : Data.where(Data.array("games/wordlink_menus.json"), "book_id", req.get("book_id", ""))) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    m.addProperty("word", m.get("word").toString());
                    menus.add(m);
                }
                JsonObject out = new JsonObject();
                out.addProperty("errorCode", menus.size() == 0 ? 1 : 0);
                out.add("menus", menus);
                return out.toString();
            }
        });
    }
}
