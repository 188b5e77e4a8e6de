package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: host, path, the query and form parameters (first value of each), the raw body. */
public final class Req {
    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    public final byte[] body;
    public final String contentType;

    private Req(String method, String host, String path, byte[] body, String contentType) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.body = body;
        this.contentType = contentType == null ? "" : contentType;
    }

    static Req of(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        Req r = new Req(ex.getRequestMethod(), host, uri.getPath() == null ? "/" : uri.getPath(), out.toByteArray(),
                ex.getRequestHeaders().getFirst("Content-Type"));
        r.parse(uri.getRawQuery());
        if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
            r.parse(new String(r.body, StandardCharsets.UTF_8));
        } else if (r.contentType.startsWith("multipart/form-data")) {
            r.parseMultipart();
        }
        return r;
    }

    private void parse(String query) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!params.containsKey(k)) {
                params.put(k, v);
            }
        }
    }

    /** Text fields of a multipart form (files are left in the body). */
    private void parseMultipart() {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("\r\n--")) {
            int name = part.indexOf("name=\"");
            int start = part.indexOf("\r\n\r\n");
            if (name < 0 || start < 0 || part.substring(0, start).contains("filename=")) {
                continue;
            }
            String k = part.substring(name + 6, part.indexOf('"', name + 6));
            String v = part.substring(start + 4).replaceAll("\r\n$", "");
            if (!params.containsKey(k)) {
                params.put(k, new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    public String get(String name) {
        return params.get(name);
    }

    public String get(String name, String otherwise) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? otherwise : v;
    }

    public int getInt(String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
