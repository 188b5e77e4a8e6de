package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Endpoints: start, home pages, account, nearby, history, credits. */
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
        registerAccount(r);
    }

    /** Accounts by phone ({phone, pwd: md5 of the password, end: when the membership ends, ms}). */
    private static Map<String, JsonObject> users;
    /** Credit records ({phone, type, score, desc, date}), the data's and the exchanges made since. */
    private static JsonArray scores;
    /** Orders made by /pay/pay, by prepay id; none is ever paid (WeChat pay is not rebuilt). */
    private static final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();

    private static synchronized Map<String, JsonObject> users() throws Exception {
        if (users == null) {
            users = new LinkedHashMap<String, JsonObject>();
            for (JsonElement e : Data.array("home/users.json")) {
                users.put(e.getAsJsonObject().get("phone").getAsString(), e.getAsJsonObject());
            }
            scores = Data.array("home/scores.json");
        }
        return users;
    }

    /** The account whose phone and md5 password these are, or null. */
    private static JsonObject account(String phone, String pwd) throws Exception {
        JsonObject u = users().get(phone);
        return u != null && u.get("pwd").getAsString().equals(pwd) ? u : null;
    }

    /**
     * The SMS sign-in stand-in (stubs/java cn.smssdk.SMSSDK) issues codes of two digits and two check digits
     * worked out from the phone number and those two; the server checks the code the app sends the same way.
     */
    static boolean smsCodeValid(String phone, String code) {
        if (code == null || !code.matches("\\d{4}")) {
            return false;
        }
        int check = Math.floorMod(("sms:" + phone + ":" + code.substring(0, 2)).hashCode(), 100);
        return code.substring(2).equals(String.format("%02d", check));
    }

    static void registerAccount(Router r) {
        // The location web app's users: action=login (a, p=md5), register/forget (a, p, c=the SMS code),
        // vip (a): {code, message} or {code:0, data:{end}}. Nobody has paid: a new account's membership ends
        // when it is made.
        r.on("location/suser", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                String action = req.get("action", "");
                String phone = req.get("a", "");
                synchronized (Home.class) {
                    JsonObject u = users().get(phone);
                    if ("login".equals(action)) {
                        return account(phone, req.get("p", "")) != null ? message(0, "登录成功") : message(1, "账号或密码错误");
                    }
                    if ("vip".equals(action)) {
                        if (u == null) {
                            return error("用户不存在");
                        }
                        JsonObject vip = new JsonObject();
                        vip.add("end", u.get("end"));
                        return codeData(vip);
                    }
                    if (!"register".equals(action) && !"forget".equals(action)) {
                        return error("未知操作");
                    }
                    if (!phone.matches("1\\d{10}") || req.get("p", "").isEmpty()) {
                        return message(1, "请填写正确的手机号码和密码");
                    }
                    if (!smsCodeValid(phone, req.get("c"))) {
                        return message(1, "验证码错误");
                    }
                    if ("register".equals(action)) {
                        if (u != null) {
                            return message(1, "该手机号已注册");
                        }
                        u = new JsonObject();
                        u.addProperty("phone", phone);
                        u.addProperty("end", System.currentTimeMillis());
                        users.put(phone, u);
                    } else if (u == null) {
                        return message(1, "该手机号未注册");
                    }
                    u.addProperty("pwd", req.get("p"));
                    return message(0, "register".equals(action) ? "注册成功" : "密码已重置");
                }
            }
        });
        // Credits: action=list (phone, pwd, p, s): the account's records, a page of s from page p;
        // action=pay (phone, pwd, target): 19900 credits exchanged, if the account holds them.
        r.on("location/score", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                synchronized (Home.class) {
                    String phone = req.get("phone", "");
                    if (account(phone, req.get("pwd", "")) == null) {
                        return error("账号或密码错误");
                    }
                    JsonArray mine = Data.where(scores, "phone", phone);
                    if ("list".equals(req.get("action"))) {
                        int size = req.getInt("s", 20);
                        JsonArray page = new JsonArray();
                        for (int i = req.getInt("p", 0) * size; i < mine.size() && page.size() < size; i++) {
                            page.add(mine.get(i));
                        }
                        return codeData(page);
                    }
                    if (!"pay".equals(req.get("action"))) {
                        return error("未知操作");
                    }
                    long total = 0;
                    for (JsonElement e : mine) {
                        JsonObject o = e.getAsJsonObject();
                        total += o.get("type").getAsInt() == 5 ? -o.get("score").getAsLong() : o.get("score").getAsLong();
                    }
                    if (total < 19900) {
                        return error("学分不足");
                    }
                    JsonObject used = new JsonObject();
                    used.addProperty("phone", phone);
                    used.addProperty("type", 5);
                    used.addProperty("score", 19900);
                    used.addProperty("desc", req.get("target") == null ? "兑换会员" : "为 " + req.get("target") + " 兑换会员");
                    used.addProperty("date", System.currentTimeMillis());
                    scores.add(used);
                    JsonObject left = new JsonObject();
                    left.addProperty("score", total - 19900);
                    return codeData(left);
                }
            }
        });
        // Billing (https://www.app.example:9443/pay/*): price?pid: the products of that line; pay?pid&user: a
        // WeChat order for a product; app?oid: the order's payment, which never arrives (billing answers unpaid).
        r.on("pay/price", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray line = Data.where(Data.array("home/prices.json"), "pid", req.get("pid", ""));
                return line.size() > 0 ? codeData(line) : error("没有该产品");
            }
        });
        r.on("pay/pay", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonObject product = Data.find(Data.array("home/prices.json"), "id", req.get("pid", ""));
                synchronized (Home.class) {
                    if (product == null || users().get(req.get("user", "")) == null) {
                        return error("无法下单");
                    }
                    JsonObject order = new JsonObject();
                    order.addProperty("appid", "YOUR_WECHAT_APP_ID");
                    order.addProperty("partnerid", "1000000001");
                    order.addProperty("prepayid", "wx" + System.currentTimeMillis() + orders.size());
                    order.addProperty("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
                    order.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    order.addProperty("sign", md5(order.toString()));
                    orders.put(order.get("prepayid").getAsString(), order);
                    return codeData(order);
                }
            }
        });
        r.on("pay/app", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                synchronized (Home.class) {
                    return orders.containsKey(req.get("oid", "")) ? message(1, "订单未支付") : message(1, "订单不存在");
                }
            }
        });
    }

    private static String md5(String text) throws Exception {
        byte[] h = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, h));
    }

    private static String message(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        return out.toString();
    }

    private static String codeData(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.add("data", data);
        return out.toString();
    }

    private static String error(String message) {
        return message(1, message);
    }
}
