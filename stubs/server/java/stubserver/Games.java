package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Endpoints: games and quizzes (com.talmetra, com.teldalor). */
final class Games {
    private Games() {
    }

    static void register(Router r) throws Exception {
        // SingleChoice: the book with its units and questions; an unknown id gets errorCode 1.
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

        // Fast reader (FastReaderManager): a unit by id, a book's units and a unit's exercises, paged.
        r.on("SelectBookUnitServlet", new Router.Handler() {
            public Object handle(Req req) throws Exception {
                return page(Data.where(Data.array("games/reader.json"), "id", req.get("id", "")), 1, 1);
            }
        });
        r.on("SelectBookUnitListServlet", new Router.Handler() {
            public Object handle(Req req) throws Exception {
                JsonArray units = Data.where(Data.array("games/reader.json"), "bookId", req.get("bookId", ""));
                return page(units, req.getInt("page", 1), req.getInt("rows", 20));
            }
        });
        r.on("SelectUnitExciseListServlet", new Router.Handler() {
            public Object handle(Req req) throws Exception {
                JsonObject unit = Data.find(Data.array("games/reader.json"), "id", req.get("unitId", ""));
                JsonArray list = unit == null ? new JsonArray() : unit.getAsJsonObject("exciseList").getAsJsonArray("list");
                return page(list, req.getInt("page", 1), req.getInt("rows", 20));
            }
        });
        // Arena (poem service): QuestionServlet oprator 1 = the day's questions of a subject (array),
        // 2 = by subject, grade and volume ({backCode, questions}), 3 = hand in a score, answer the ranking.
        r.on("poem-service/QuestionServlet", new Router.Handler() {
            public Object handle(Req req) throws Exception {
                JsonArray all = Data.where(Data.array("games/arena_questions.json"), "subject_id", req.get("subject_id", ""));
                int op = req.getInt("oprator", 0);
                if (op == 1) {
                    JsonArray out = new JsonArray();
                    for (JsonElement e : all) {
                        JsonObject q = e.getAsJsonObject(), o = new JsonObject();
                        o.add("id", q.get("id"));
                        o.add("questionDetail", q.get("content"));
                        for (String k : new String[]{"A", "B", "C", "D"}) {
                            o.add("item" + k, q.get("item_" + k.toLowerCase()));
                        }
                        o.add("itemAnswer", q.get("answer"));
                        o.add("note", q.get("bak"));
                        out.add(o);
                    }
                    return out.toString();
                }
                JsonObject out = new JsonObject();
                if (op == 2) {
                    JsonArray qs = Data.where(Data.where(all, "grade_id", req.get("grade_id", "")), "volume", req.get("volume", ""));
                    out.addProperty("backCode", qs.size() == 0 ? 1 : 0);
                    out.add("questions", qs);
                } else if (op == 3) {
                    out.addProperty("backCode", 0);
                    out.add("tops", ranking(req));
                } else {
                    out.addProperty("backCode", 1);
                }
                return out.toString();
            }
        });
        // PoemServlet oprator 5: the poem by id with its questions and author; -1 is the day's poem.
        r.on("poem-service/PoemServlet", new Router.Handler() {
            public Object handle(Req req) throws Exception {
                JsonArray poems = Data.array("games/poems.json");
                int id = req.getInt("id", 0);
                for (int i = 0; i < poems.size(); i++) {
                    JsonObject p = poems.get(i).getAsJsonObject();
                    boolean today = id == -1 && i == java.time.LocalDate.now().getDayOfYear() % poems.size();
                    if (today || p.getAsJsonObject("poem").get("id").getAsInt() == id) {
                        JsonObject out = p.deepCopy();
                        out.addProperty("back_code", 0);
                        return out.toString();
                    }
                }
                return "{\"back_code\":1}";
            }
        });
        // WordLinkActivity (EnHandler's interface): a book's menus, each with its words as JSON text.
        r.on("app-service/BookMenuServlet", new Router.Handler() {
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

    /** The ranking of a subject, grade and volume with the score handed in: best score first, then less time. */
    static JsonArray ranking(Req req) throws Exception {
        JsonArray all = Data.where(Data.where(Data.where(Data.array("games/arena_tops.json"), "subject_id", req.get("subject_id", "")),
                "grade_id", req.get("grade_id", "")), "volume", req.get("volume", ""));
        java.util.List<JsonObject> rows = new java.util.ArrayList<JsonObject>();
        for (JsonElement e : all) {
            rows.add(e.getAsJsonObject().deepCopy());
        }
        JsonObject mine = new JsonObject();
        mine.addProperty("user_id", req.getInt("user_id", -1));
        mine.addProperty("name", "");
        mine.addProperty("user_score", req.getInt("user_score", 0));
        mine.addProperty("user_time", Long.parseLong(req.get("user_time", "0")));
        rows.add(mine);
        java.util.Collections.sort(rows, new java.util.Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int byScore = b.get("user_score").getAsInt() - a.get("user_score").getAsInt();
                return byScore != 0 ? byScore : Long.compare(a.get("user_time").getAsLong(), b.get("user_time").getAsLong());
            }
        });
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("index", i + 1);
            out.add(rows.get(i));
        }
        return out;
    }

    /** {errorCode, list}: rows items of page (from 1); nothing at all is errorCode 1. */
    static String page(JsonArray all, int page, int rows) {
        JsonObject out = new JsonObject();
        out.addProperty("errorCode", all.size() == 0 ? 1 : 0);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * rows; i >= 0 && i < all.size() && i < page * rows; i++) {
            list.add(all.get(i));
        }
        out.add("list", list);
        return out.toString();
    }
}