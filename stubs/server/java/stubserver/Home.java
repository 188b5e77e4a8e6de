package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Endpoints of J01-J07: start, home pages, account, nearby, history, credits. */
final class Home {
    private Home() {
    }

    static void register(Router r) throws Exception {
        // Data versions Main compares with its caches: {"error":0,"data":[{item,version}]}.
        r.on("listUpdate/listUpdate.json", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return Data.text("home/listUpdate.json");
            }
        });
        // Animals: type=all (Main's and ChatFragment's name list; the app keeps a body that says
        // 加载成功), type=class&arg=<hall> (AnimalListFragment), type=name&arg=<name> (ActAnimal).
        r.on("AnimalServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray all = Data.array("home/animals.json");
                String type = req.get("type", "");
                JsonArray found;
                if ("all".equals(type)) {
                    found = all;
                } else if ("class".equals(type)) {
                    found = Data.where(all, "hall", req.get("arg", ""));
                } else if ("name".equals(type)) {
                    found = Data.where(all, "name", req.get("arg", ""));
                } else {
                    found = new JsonArray();
                }
                JsonObject out = new JsonObject();
                out.addProperty("errorCode", found.size() > 0 ? 0 : 1);
                out.addProperty("message", found.size() > 0 ? "加载成功" : "没有找到");
                out.add("datas", found);
                return out.toString();
            }
        });
        // Release dates per item (UpdateHelper: "app"; the shop: its lists). No "app" entry: no
        // newer release of the app has been published.
        r.on("UpdateServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return Data.text("home/updates.json");
            }
        });
        // The location web app's resource rows by action (video: RecommendFragment, news:
        // MessageFragment): {code:0,data:[{image,name,url}]}; an unknown action gets code 1.
        r.on("location/res", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray rows = Data.where(Data.array("home/res.json"), "action", req.get("action", ""));
                return rows.size() > 0 ? codeData(rows) : error("没有数据");
            }
        });
        // Schools: action=list (Nearby: id, name, subTypes, address), action=detail&id
        // (SchoolActivity: the whole record); an unknown id gets code 1.
        r.on("location/school", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray all = Data.array("home/schools.json");
                if ("list".equals(req.get("action"))) {
                    JsonArray rows = new JsonArray();
                    for (JsonElement e : all) {
                        JsonObject s = e.getAsJsonObject();
                        JsonObject row = new JsonObject();
                        for (String k : new String[]{"id", "name", "subTypes", "address"}) {
                            row.add(k, s.get(k));
                        }
                        rows.add(row);
                    }
                    return codeData(rows);
                }
                if ("detail".equals(req.get("action"))) {
                    JsonObject s = Data.find(all, "id", req.get("id", ""));
                    return s == null ? error("学校不存在") : codeData(s);
                }
                return error("未知操作");
            }
        });
    }

    private static String codeData(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.add("data", data);
        return out.toString();
    }

    private static String error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 1);
        out.addProperty("message", message);
        return out.toString();
    }
}
