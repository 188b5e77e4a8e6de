package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Endpoints: videos. */
final class Video {
    private Video() {
    }

    static void register(Router r) throws Exception {
        // The textbook video finder (BVideoActivity, VideoActivity): rows of the grade (grd, -1 or 0: any), subject
        // (sbj), publisher (pb), term (ud: 0 上册, 1 下册, -1 any) whose name holds the free keyword (key).
        r.on("bang/VideoServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                int grd = req.getInt("grd", -1);
                int ud = req.getInt("ud", -1);
                String sbj = req.get("sbj", "");
                String pb = req.get("pb", "");
                String key = req.get("key", "");
                JsonArray out = new JsonArray();
                for (JsonElement e : Data.array("video/bang.json")) {
                    JsonObject v = e.getAsJsonObject();
                    if ((grd <= 0 || v.get("grade").getAsInt() == grd) && (ud < 0 || v.get("up_down").getAsInt() == ud)
                            && (sbj.isEmpty() || sbj.equals(v.get("subject").getAsString()))
                            && (pb.isEmpty() || pb.equals(v.get("publish").getAsString()))
                            && v.get("name").getAsString().contains(key)) {
                        out.add(v);
                    }
                }
                return listBack(out);
            }
        });
        // Exercise videos (TrainVideo, VideoBookMenuActivity, VideoBookItemActivity): no bid gives the books, bid
        // a book's chapter names, bid and mid (1-based chapter) the chapter's videos as [name, path].
        r.on("VideoQuestionLibServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray books = Data.array("video/question_books.json");
                if (req.get("bid") == null) {
                    return books(books, true, null);
                }
                JsonObject book = Data.find(books, "id", req.get("bid"));
                if (book == null) {
                    return error();
                }
                JsonArray menus = book.getAsJsonArray("menus");
                if (req.get("mid") == null) {
                    JsonArray names = new JsonArray();
                    for (JsonElement m : menus) {
                        names.add(m.getAsJsonObject().get("name"));
                    }
                    return listBack(names);
                }
                int mid = req.getInt("mid", 0);
                return mid < 1 || mid > menus.size() ? error()
                        : listBack(menus.get(mid - 1).getAsJsonObject().getAsJsonArray("videos"));
            }
        });
        // Micro-lesson books (MicVideoList: type=video&level=book) and a book's lessons (MicVideo: level=menu&id),
        // each lesson's video paths in its extras.
        r.on("ExtraServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return books(Data.array("video/micro.json"), "book".equals(req.get("level")), req.get("id"));
            }
        });
        // Courseware: the books (tp=book), a book's coursewares (tp=menu&bid), a courseware's slides (tp=image&pid:
        // {obj:"a.jpg|b.jpg"}).
        r.on("PPTServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray all = Data.array("video/ppt.json");
                if (!"image".equals(req.get("tp"))) {
                    return books(all, "book".equals(req.get("tp")), req.get("bid"));
                }
                for (JsonElement b : all) {
                    JsonObject ppt = Data.find(b.getAsJsonObject().getAsJsonArray("menus"), "id", req.get("pid", ""));
                    if (ppt != null) {
                        JsonObject o = new JsonObject();
                        o.add("obj", ppt.get("slides"));
                        return o.toString();
                    }
                }
                return error();
            }
        });
    }

    /** The books without their entries, or the entries of the book with that id. */
    private static String books(JsonArray all, boolean list, String id) {
        if (list) {
            JsonArray out = new JsonArray();
            for (JsonElement e : all) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.remove("menus");
                out.add(b);
            }
            return listBack(out);
        }
        JsonObject book = Data.find(all, "id", id == null ? "" : id);
        return book == null ? error() : listBack(book.getAsJsonArray("menus"));
    }

    private static String listBack(JsonArray datas) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 0);
        o.add("datas", datas);
        return o.toString();
    }

    private static String error() {
        return "{\"errorCode\":1}";
    }
}
