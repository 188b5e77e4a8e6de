package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own back end, which can't be had: one small local HTTP server that answers every
 * endpoint a job calls, computing each answer from the data files in stubs/server/data, filtered by the
 * request's parameters. It matches on the path (servlet name), never on the host, since the app names the
 * same servlet under many host names. The hosts reach it through the routing settings (stubs/hosts for
 * jdk.net.hosts.file, and http.proxyHost/http.proxyPort), so it listens on the ports the app's URLs name
 * (80, 8080) on the proxy's loopback address and also serves as the HTTP proxy (absolute request URIs).
 * Run it alone with: java stubserver.StubServer (or through the start command and the tests).
 */
public final class StubServer {

    private static final List<HttpServer> servers = new ArrayList<HttpServer>();
    private static final String RUNNING = "stubs.server.running";
    private static final String ACTIVITY = "stubs.server.activity";
    private static Router router;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM; later calls return at once. Robolectric loads these classes once per
     * sandbox, so the mark that the server runs is kept JVM-wide, in the system properties.
     */
    public static synchronized void start() throws Exception {
        if (router != null || System.getProperties().get(RUNNING) != null) {
            return;
        }
        Smtp.start();
        Router r = new Router();
        Endpoints.registerAll(r);
        for (String port : System.getProperty("stubs.ports", "80,8080").split(",")) {
            HttpServer s = HttpServer.create(new InetSocketAddress(System.getProperty("http.proxyHost", "127.0.0.1"), Integer.parseInt(port.trim())), 64);
            s.createContext("/", new Dispatcher(r));
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            servers.add(s);
        }
        // https://www.app.example:9443 (the pay endpoints): TLS with the self-signed certificate of data/tls.p12,
        // which the tests' JVM trusts through javax.net.ssl.trustStore (pom.xml, routing).
        char[] pass = "stubtls".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(Data.file("tls.p12"));
        try {
            keys.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        for (String port : System.getProperty("stubs.tls.ports", "9443").split(",")) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("http.proxyHost", "127.0.0.1"), Integer.parseInt(port.trim())), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", new Dispatcher(r));
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            servers.add(s);
        }
        router = r;
        System.getProperties().put(RUNNING, Boolean.TRUE);
    }

    /**
     * How long the server has been quiet, in ms: 0 while it is answering a request, else the time since it last
     * took in or answered one (Long.MAX_VALUE if it never did). The host waits on this for answers to reach the
     * screen.
     */
    public static long quietFor() {
        AtomicLong[] a = activity();
        if (a[0].get() > 0) {
            return 0;
        }
        long last = a[1].get();
        return last == 0 ? Long.MAX_VALUE : Math.max(0, System.currentTimeMillis() - last);
    }

    /**
     * [0] the requests being answered now, [1] when the last one came in or was answered. Like the mark that the
     * server runs, it is kept JVM-wide, since each Robolectric sandbox loads its own copy of these classes.
     */
    private static AtomicLong[] activity() {
        Properties p = System.getProperties();
        synchronized (p) {
            AtomicLong[] a = (AtomicLong[]) p.get(ACTIVITY);
            if (a == null) {
                a = new AtomicLong[] {new AtomicLong(), new AtomicLong()};
                p.put(ACTIVITY, a);
            }
            return a;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stubs/server listening on " + System.getProperty("stubs.ports", "80,8080")
                + ", data " + Data.root());
    }

    private static final class Dispatcher implements HttpHandler {
        private final Router router;

        Dispatcher(Router router) {
            this.router = router;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            AtomicLong[] activity = activity();
            activity[0].incrementAndGet();
            activity[1].set(System.currentTimeMillis());
            try {
                answer(ex);
            } finally {
                activity[1].set(System.currentTimeMillis());
                activity[0].decrementAndGet();
            }
        }

        private void answer(HttpExchange ex) throws IOException {
            Resp resp;
            try {
                Req req = Req.of(ex);
                resp = router.route(req);
                if (resp == null) {
                    resp = staticFile(req.path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resp = new Resp(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            for (String[] h : resp.headers) {
                ex.getResponseHeaders().add(h[0], h[1]);
            }
            ex.getResponseHeaders().set("Content-Type", resp.type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(resp.status, head ? -1 : resp.body.length == 0 ? -1 : resp.body.length);
            if (!head && resp.body.length > 0) {
                OutputStream o = ex.getResponseBody();
                o.write(resp.body);
            }
            ex.close();
        }
    }

    /** Files (images, mp3, json, xml, zip) come from data/files, under the request's path. */
    static Resp staticFile(String path) throws IOException {
        if ("/".equals(path)) {
            return Resp.text("<html><body></body></html>").type("text/html; charset=utf-8");
        }
        File f = Data.file("files" + path);
        if (!f.isFile() || path.contains("..")) {
            return new Resp(404, "text/plain", new byte[0]);
        }
        return new Resp(200, Resp.typeOf(f.getName()), Files.readAllBytes(f.toPath()));
    }
}
