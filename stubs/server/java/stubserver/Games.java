package stubserver;

import com.google.gson.JsonArray;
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

        // J48 fast reader (FastReaderManager): a unit by id, a book's units and a unit's exercises, paged.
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