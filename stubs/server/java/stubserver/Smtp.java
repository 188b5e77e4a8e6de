/*
 * Runs an SMTP receiver with one accept thread that starts a new thread for each connection. Each
 * connection reads commands in turn, builds a Mail from MAIL FROM and RCPT TO, and on DATA adds
 * its fields to a list kept in the system properties. received() later copies that list and splits
 * it back into Mail objects.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the outside mail server the app sends feedback through (smtp.163.com, routed here by
 * stubs/hosts): a small SMTP receiver on port 25 (the stubs.smtp.port setting) of the routing's address, that takes any
 * login and keeps every mail it is sent, in memory, for the tests to read.
 */
public final class Smtp {

    /** One received mail: the login used, the envelope and the raw message (headers and body). */
    public static final class Mail {
        public String user;
        public String from;
        public final List<String> to = new ArrayList<String>();
        public String data;
    }

    /** Robolectric loads these classes once per sandbox: the receiver and its mails are kept JVM-wide. */
    private static final String RECEIVED = "stubs.smtp.received";

    private Smtp() {
    }

    /** Starts the receiver once per JVM. */
    public static void start() throws IOException {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RECEIVED) != null) {
                return;
            }
            System.getProperties().put(RECEIVED, new ArrayList<String[]>());
        }
        final ServerSocket server = new ServerSocket(Integer.getInteger("stubs.smtp.port", 25), 16, InetAddress.getByName(System.getProperty("http.proxyHost", "127.0.0.1")));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "smtp");
        t.setDaemon(true);
        t.start();
    }

    /** The mails received so far, oldest first. */
    public static List<Mail> received() {
        List<Mail> out = new ArrayList<Mail>();
        for (String[] m : store()) {
            Mail mail = new Mail();
            mail.user = m[0];
            mail.from = m[1];
            mail.to.addAll(Arrays.asList(m[2].split(",")));
            mail.data = m[3];
            out.add(mail);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<String[]> store() {
        List<String[]> store = (List<String[]>) System.getProperties().get(RECEIVED);
        synchronized (store) {
            return new ArrayList<String[]>(store);
        }
    }

    private static void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            reply(out, "220 stubs smtp ready");
            Mail mail = new Mail();
            String user = null;
            String line;
            while ((line = in.readLine()) != null) {
                String cmd = line.toUpperCase();
                if (cmd.startsWith("EHLO")) {
                    reply(out, "250-stubs\r\n250-AUTH LOGIN PLAIN\r\n250 8BITMIME");
                } else if (cmd.startsWith("HELO") || cmd.startsWith("NOOP")) {
                    reply(out, "250 OK");
                } else if (cmd.startsWith("AUTH PLAIN")) {
                    String arg = line.length() > 11 ? line.substring(11).trim() : null;
                    if (arg == null) {
                        reply(out, "334 ");
                        arg = in.readLine();
                    }
                    // Only the login name is kept and the password part is ignored, so any
                    // credentials are accepted. A real SMTP server checks them and rejects wrong
                    // ones.
                    user = decode(arg).split("\0", -1)[1];
                    reply(out, "235 authenticated");
                } else if (cmd.startsWith("AUTH LOGIN")) {
                    reply(out, "334 VXNlcm5hbWU6");
                    user = decode(in.readLine());
                    reply(out, "334 UGFzc3dvcmQ6");
                    // The password line is read and thrown away, so AUTH LOGIN also accepts any
                    // password, unlike a real server.
                    in.readLine();
                    reply(out, "235 authenticated");
                } else if (cmd.startsWith("MAIL FROM:")) {
                    mail = new Mail();
                    mail.user = user;
                    mail.from = address(line);
                    reply(out, "250 OK");
                } else if (cmd.startsWith("RCPT TO:")) {
                    mail.to.add(address(line));
                    reply(out, "250 OK");
                } else if (cmd.startsWith("DATA")) {
                    reply(out, "354 end with <CRLF>.<CRLF>");
                    StringBuilder data = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) {
                        data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    }
                    mail.data = data.toString();
                    @SuppressWarnings("unchecked")
                    List<String[]> store = (List<String[]>) System.getProperties().get(RECEIVED);
                    synchronized (store) {
                        store.add(new String[]{mail.user, mail.from, String.join(",", mail.to), mail.data});
                    }
                    reply(out, "250 queued");
                } else if (cmd.startsWith("RSET")) {
                    mail = new Mail();
                    reply(out, "250 OK");
                } else if (cmd.startsWith("QUIT")) {
                    reply(out, "221 bye");
                    break;
                } else {
                    reply(out, "502 not implemented");
                }
            }
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String address(String line) {
        String a = line.substring(line.indexOf(':') + 1).trim();
        int lt = a.indexOf('<');
        return lt < 0 ? a : a.substring(lt + 1, a.indexOf('>', lt));
    }

    private static String decode(String b64) {
        return new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
