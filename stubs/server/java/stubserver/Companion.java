package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Endpoints: the voice companion. */
final class Companion {
    private Companion() {
    }

    static void register(Router r) throws Exception {
        // The register-code (licence) server: a stand-in that always refuses. Activating a card
        // answers errorCode 1 (no such card); checking a kept code (check=true) answers 3 (expired).
        r.on("RegisterServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) {
                return "{\"errorCode\":" + ("true".equals(req.get("check")) ? 3 : 1) + "}";
            }
        });
        // What the bear plays after a silence: {errorCode:0,datas:[{tipsType,tipsContent,tipsUrl,
        // contentType,content,contentUrl}]}; type 0 is spoken text, any other is played from its url.
        r.on("ilesson-bear/AutoServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return datas(Data.array("companion/auto.json"));
            }
        });
        // The bear's chat robot (POST question): the answer of the first table entry whose "ask"
        // the question contains, as {errorCode:0,datas:[{content}]}; no entry: errorCode 1.
        r.on("ilesson-bear/RobotServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                String question = req.get("question", "");
                JsonArray found = new JsonArray();
                for (JsonElement e : Data.array("companion/robot.json")) {
                    JsonObject o = e.getAsJsonObject();
                    if (found.size() == 0 && question.contains(o.get("ask").getAsString())) {
                        JsonObject answer = new JsonObject();
                        answer.addProperty("content", o.get("answer").getAsString());
                        found.add(answer);
                    }
                }
                return datas(found);
            }
        });
    }

    private static String datas(JsonArray found) {
        JsonObject out = new JsonObject();
        out.addProperty("errorCode", found.size() > 0 ? 0 : 1);
        out.add("datas", found);
        return out.toString();
    }
}
