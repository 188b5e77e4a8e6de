package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Endpoints: dictionary, appreciation, maths, audio player, lists, picture books. */
final class Readers {
    private Readers() {
    }

    static void register(Router r) throws Exception {
        // The maths book's links (/s/m?id&cp&tp): tp=1 the chapter with its pages, tp=2 its videos.
        r.on("s/m", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonObject c = chapter("readers/maths.json", req);
                int tp = req.getInt("tp", 0);
                JsonObject o = new JsonObject();
                o.addProperty("errorCode", c == null || tp < 1 || tp > 2 ? 1 : 0);
                if (c != null && tp == 1) {
                    o.add("name", c.get("name"));
                    o.add("target", c.get("target"));
                    o.add("pages", c.get("pages"));
                } else if (c != null && tp == 2) {
                    o.add("datas", c.get("videos"));
                }
                return o.toString();
            }
        });
        // A maths chapter's exercise sets (VideoTrain opens one by id through loadExciseByChapterID.do).
        r.on("video/loadChapterList.do", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray rows = new JsonArray();
                for (JsonElement e : Data.where(Data.array("drills/video_excise.json"), "bookID", req.get("bookID", ""))) {
                    JsonObject set = e.getAsJsonObject();
                    if (set.get("index").getAsString().equals(req.get("chapterID", ""))) {
                        JsonObject row = new JsonObject();
                        row.add("id", set.get("id"));
                        row.add("pointTitle", set.get("pointTitle"));
                        rows.add(row);
                    }
                }
                return rowsBack(rows.size() == 0 ? 1 : 0, rows);
            }
        });
        // Grammar topics and poems, one page of pageSize rows.
        r.on("grammer/loadGrammerList.do", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray rows = new JsonArray();
                for (JsonElement e : Data.array("drills/grammar.json")) {
                    JsonObject row = new JsonObject();
                    row.add("id", e.getAsJsonObject().get("id"));
                    row.add("gTitle", e.getAsJsonObject().get("gTitle"));
                    rows.add(row);
                }
                return rowsBack(0, page(rows, req));
            }
        });
        r.on("poem/loadPoemList.do", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray rows = new JsonArray();
                for (JsonElement e : Data.array("games/poems.json")) {
                    JsonObject p = e.getAsJsonObject().getAsJsonObject("poem");
                    JsonObject row = new JsonObject();
                    row.add("id", p.get("id"));
                    row.add("title", p.get("title"));
                    row.add("author", p.get("author"));
                    rows.add(row);
                }
                return rowsBack(0, page(rows, req));
            }
        });
        r.on("edu-service/ZuoWenServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return Data.array("readers/zuowen.json").toString();
            }
        });
        // The picture books (reader_query_method=5: all of them); each book's config.xml, cover, pages and
        // voices are files under iphone/res/reader_voice/<reader_id>/.
        r.on("service/ReaderVoiceServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return req.getInt("reader_query_method", 0) == 5 ? Data.array("readers/readers.json").toString() : "[]";
            }
        });
    }

    /** The chapter of a book (id) and chapter number (cp), or null. */
    private static JsonObject chapter(String file, Req req) throws Exception {
        for (JsonElement e : Data.where(Data.array(file), "id", req.get("id", ""))) {
            if (e.getAsJsonObject().get("cp").getAsString().equals(req.get("cp", ""))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray page(JsonArray rows, Req req) {
        int size = Math.max(1, req.getInt("pageSize", 10));
        int from = (Math.max(1, req.getInt("pageNo", 1)) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static String rowsBack(int errorCode, JsonArray rows) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", errorCode);
        o.add("rows", rows);
        return o.toString();
    }
}
