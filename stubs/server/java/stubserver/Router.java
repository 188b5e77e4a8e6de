package stubserver;

import java.util.ArrayList;
import java.util.List;

/** Maps a request path to its handler by servlet name: "XuebanServlet" matches any path ending in /XuebanServlet. */
public final class Router {

    /** Computes the answer to one request; return a String (JSON or text), byte[], or a Resp; null passes it on. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private final List<String> names = new ArrayList<String>();
    private final List<Handler> handlers = new ArrayList<Handler>();

    /** name: the last part(s) of the path, e.g. "XuebanServlet" or "listen100/getListenDetail.do". */
    public void on(String name, Handler handler) {
        names.add(name.startsWith("/") ? name : "/" + name);
        handlers.add(handler);
    }

    Resp route(Req req) throws Exception {
        for (int i = 0; i < names.size(); i++) {
            if (req.path.endsWith(names.get(i))) {
                Object out = handlers.get(i).handle(req);
                if (out == null) {
                    continue; // not this handler's request: the next one that matches, or a static file
                }
                if (out instanceof Resp) {
                    return (Resp) out;
                }
                if (out instanceof byte[]) {
                    return new Resp(200, "application/octet-stream", (byte[]) out);
                }
                return Resp.text(String.valueOf(out));
            }
        }
        return null;
    }
}
