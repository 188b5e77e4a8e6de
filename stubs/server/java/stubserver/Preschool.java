package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Endpoints: preschool content, quizzes, voice tools, zoo, culture. */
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
        // 百问百答 (ActWhy posts question=<spoken text>): the why question sharing most characters
        // with it (two at least), as [{question: its right choice}]; none found gives an empty list.
        r.on("WhyServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                String said = req.get("question", "");
                JsonObject best = null;
                int most = 1;
                for (JsonElement e : Data.array("preschool/whys.json")) {
                    String q = e.getAsJsonObject().get("question").getAsString();
                    int n = 0;
                    for (char c : q.replaceAll("为什么|？", "").toCharArray()) {
                        n += said.indexOf(c) >= 0 ? 1 : 0;
                    }
                    if (n > most) {
                        most = n;
                        best = e.getAsJsonObject();
                    }
                }
                JsonArray datas = new JsonArray();
                if (best != null) {
                    JsonObject qa = new JsonObject();
                    qa.add(best.get("question").getAsString(), best.get("item" + best.get("answer").getAsString()));
                    datas.add(qa);
                }
                return listBack(datas);
            }
        });
        // 练口语 (OralActivity): every grade's dialogue questions.
        r.on("app-service/KouYuServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return listBack(Data.array("preschool/orals.json"));
            }
        });
        // The translation server Translate names (q=<spoken text>): a Chinese text gets the English
        // of each listed word it holds, an English one the Chinese of the words it holds; a text
        // holding none gets no "fanyi".
        r.on("appapi/translate", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                String q = req.get("q", "");
                boolean zh = q.matches(".*[\u4e00-\u9fa5].*");
                StringBuilder out = new StringBuilder();
                for (JsonElement e : Data.array("preschool/translate.json")) {
                    JsonObject w = e.getAsJsonObject();
                    if (q.toLowerCase().contains(w.get(zh ? "zh" : "en").getAsString())) {
                        out.append(out.length() > 0 && zh ? " " : "").append(w.get(zh ? "en" : "zh").getAsString());
                    }
                }
                JsonObject o = new JsonObject();
                if (out.length() > 0) {
                    JsonObject fanyi = new JsonObject();
                    fanyi.addProperty("org", q);
                    fanyi.addProperty("trans", out.toString());
                    o.add("fanyi", fanyi);
                }
                return o.toString();
            }
        });
        // The song search MusicActivity names (keyword=): the catalogue's songs whose name or singer
        // holds the keyword, the keyword wrapped in <em> when tag=em; status 1 even when none is found.
        r.on("song_search_v2", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                String key = req.get("keyword", "");
                JsonArray lists = new JsonArray();
                for (JsonElement e : Data.array("preschool/songs.json")) {
                    JsonObject s = e.getAsJsonObject();
                    String name = s.get("name").getAsString();
                    if (!key.isEmpty() && (name.contains(key) || s.get("singer").getAsString().contains(key))) {
                        JsonObject song = new JsonObject();
                        song.addProperty("SongName", "em".equals(req.get("tag")) ? name.replace(key, "<em>" + key + "</em>") : name);
                        song.add("SingerName", s.get("singer"));
                        song.add("FileHash", s.get("hash"));
                        song.add("Duration", s.get("duration"));
                        lists.add(song);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("lists", lists);
                JsonObject o = new JsonObject();
                o.addProperty("status", 1);
                o.add("data", data);
                return o.toString();
            }
        });
        // A song's play info (LrcPlayActivity posts cmd=playInfo&hash=): its name, audio and lyrics;
        // an unknown hash gets status 0.
        r.on("getSongInfo.php", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonObject s = Data.find(Data.array("preschool/songs.json"), "hash", req.get("hash", ""));
                JsonObject o = new JsonObject();
                o.addProperty("status", s == null || !"playInfo".equals(req.get("cmd")) ? 0 : 1);
                if (s != null) {
                    JsonObject data = new JsonObject();
                    data.add("hash", s.get("hash"));
                    data.add("song_name", s.get("name"));
                    data.add("author_name", s.get("singer"));
                    data.addProperty("play_url", "http://d.app.example/iphone/res/XB/" + s.get("voice").getAsString());
                    data.add("lyrics", s.get("lyrics"));
                    o.add("data", data);
                }
                return o.toString();
            }
        });
        // 美文 (ActExt365): index=n that day's essay, no index the newest; an unknown index gets errorCode 1.
        r.on("Ext365Servlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray all = Data.array("preschool/ext365.json");
                JsonObject found = all.size() == 0 ? null : all.get(all.size() - 1).getAsJsonObject();
                if (req.get("index") != null) {
                    found = Data.find(all, "index", req.get("index"));
                }
                JsonArray datas = new JsonArray();
                if (found == null) {
                    return "{\"errorCode\":1,\"datas\":[]}";
                }
                datas.add(found);
                return listBack(datas);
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
