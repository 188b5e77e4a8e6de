package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Endpoints: idioms, speaking, tutor. */
final class Idioms {
    private Idioms() {
    }

    static void register(Router r) throws Exception {
        // Idioms. type=list_content: count (5 unless given) idioms drawn at random; type=content: the
        // spoken idiom, none when it is no idiom; type=list: the bear's replies, idioms starting with the
        // last character of start, with errorCode 2 when start itself is no idiom; other types errorCode 1.
        r.on("s/ChengYuServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray all = Data.array("idioms/chengyu.json");
                String type = req.get("type", "");
                int count = req.getInt("count", 5);
                JsonArray out = new JsonArray();
                int code = 0;
                if ("list_content".equals(type)) {
                    List<JsonElement> list = new ArrayList<JsonElement>();
                    for (JsonElement e : all) {
                        list.add(e);
                    }
                    Collections.shuffle(list);
                    for (JsonElement e : list.subList(0, Math.min(count, list.size()))) {
                        out.add(e);
                    }
                } else if ("content".equals(type)) {
                    out = Data.where(all, "content", req.get("content", "").trim());
                } else if ("list".equals(type)) {
                    String start = req.get("start", "").trim();
                    code = Data.find(all, "content", start) == null ? 2 : 0;
                    String last = start.isEmpty() ? "" : start.substring(start.length() - 1);
                    for (JsonElement e : all) {
                        String c = e.getAsJsonObject().get("content").getAsString();
                        if (!last.isEmpty() && c.startsWith(last) && !c.equals(start) && out.size() < count) {
                            out.add(e);
                        }
                    }
                } else {
                    code = 1;
                }
                JsonObject o = new JsonObject();
                o.addProperty("errorCode", code);
                o.add("datas", out);
                return o.toString();
            }
        });
        // Word explanations (tp=6) of a Chinese book: its chapters, which the app picks by cp;
        // an unknown book gets errorCode 1. Other types are not served here.
        r.on("s/s", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                if (req.getInt("tp", 0) != 6) {
                    return null;
                }
                JsonObject book = Data.find(Data.array("idioms/analyze.json"), "id", req.get("id", ""));
                JsonObject o = new JsonObject();
                o.addProperty("errorCode", book == null ? 1 : 0);
                o.addProperty("type", "analyze");
                if (book != null) {
                    o.add("datas", book.get("datas"));
                }
                return o.toString();
            }
        });
        // The book card of a scanned barcode (its ISBN); "1" when no book has it.
        r.on("ilesson-service/BookQueryServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonObject book = Data.find(Data.array("idioms/books.json"), "isbn", req.get("code", "").trim());
                return book == null ? "1" : book.toString();
            }
        });
        // The lesson a spoken request names: lessons whose title the question holds; errorCode 1 for none.
        r.on("app-service/MenuServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                String question = req.get("question", "");
                JsonArray out = new JsonArray();
                for (JsonElement e : Data.array("idioms/lessons.json")) {
                    JsonObject l = e.getAsJsonObject();
                    if (question.contains(l.get("title").getAsString())) {
                        JsonObject m = new JsonObject();
                        m.add("book_id", l.get("book_id"));
                        m.add("index", l.get("index"));
                        out.add(m);
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("errorCode", out.size() == 0 ? 1 : 0);
                o.add("datas", out);
                return o.toString();
            }
        });
    }
}
