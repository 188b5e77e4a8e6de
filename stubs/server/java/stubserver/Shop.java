package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Endpoints: the shop's lists (textbooks, word books, listening books, classics), the book
 * menus of word books, and the books themselves. Each book is a folder of shop/books; the shop serves it
 * as a zip made from that folder (its download url), its cover (its image url), and, for a textbook, its
 * files under /iphone/tch/{en,zh,math}_book/<id>/ where the online book menu reads them.
 */
final class Shop {
    private static final String[] KINDS = {"", "en_book", "zh_book", "math_book"};

    private Shop() {
    }

    static void register(Router r) throws Exception {
        final JsonObject shop = Data.object("shop/shop.json");
        // Textbooks (ShopNew), or with type=word the word books (Train).
        r.on("BookNewServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return shop.get("word".equals(req.get("type")) ? "words" : "books").toString();
            }
        });
        r.on("ListenServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return shop.get("listen").toString();
            }
        });
        r.on("ReaderServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return shop.get("reader").toString();
            }
        });
        // A word book's menus (WordLearnActivity: action=q&bid=<book>), from the word lists Drills serves:
        // each menu with its name and its words in extras.extra_2; an unknown book or action gets errorCode 1.
        r.on("data-manager/BookMenuServlet", new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                JsonArray datas = new JsonArray();
                if ("q".equals(req.get("action"))) {
                    for (JsonElement e : Data.where(Data.array("drills/wordbook.json"), "book_id", req.get("bid", ""))) {
                        JsonObject m = e.getAsJsonObject();
                        StringBuilder words = new StringBuilder();
                        for (JsonElement w : m.getAsJsonArray("words")) {
                            words.append(words.length() > 0 ? "," : "").append(w.getAsJsonObject().get("english").getAsString());
                        }
                        JsonObject extras = new JsonObject();
                        extras.addProperty("extra_2", words.toString());
                        JsonObject d = new JsonObject();
                        d.add("name", m.get("name"));
                        d.add("menuIndex", m.get("menu_index"));
                        d.add("bookId", m.get("book_id"));
                        d.add("extras", extras);
                        datas.add(d);
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("errorCode", datas.size() > 0 ? 0 : 1);
                if (datas.size() > 0) {
                    out.add("datas", datas);
                } else {
                    out.addProperty("errorString", "没有这本书的目录");
                }
                return out.toString();
            }
        });
        // The books: archive, cover and (textbooks) the online files, each from its folder.
        for (String list : new String[]{"books", "words", "listen", "reader"}) {
            String prefix = list.equals("listen") ? "listen_" : list.equals("reader") ? "reader_" : "book_";
            for (JsonElement e : shop.getAsJsonArray(list)) {
                JsonObject b = e.getAsJsonObject();
                JsonObject files = Data.find(shop.getAsJsonArray("files"), "url", b.get(prefix + "url").getAsString());
                if (files == null) {
                    continue;
                }
                final File folder = Data.file("shop/" + files.get("folder").getAsString());
                final File cover = Data.file("shop/" + files.get("cover").getAsString());
                r.on(files.get("url").getAsString(), new Router.Handler() {
                    @Override
                    public Object handle(Req req) throws Exception {
                        return new Resp(200, "application/zip", zip(folder));
                    }
                });
                r.on(b.get(prefix + "image_url").getAsString(), file(cover));
                if (list.equals("books")) {
                    serveTree(r, "iphone/tch/" + KINDS[b.get("subject_id").getAsInt()] + "/" + b.get("book_id").getAsString(), folder);
                }
            }
        }
    }

    private static void serveTree(Router r, String base, File dir) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                serveTree(r, base + "/" + f.getName(), f);
            } else {
                r.on(base + "/" + f.getName(), file(f));
            }
        }
    }

    private static Router.Handler file(final File f) {
        return new Router.Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return new Resp(200, Resp.typeOf(f.getName()), Files.readAllBytes(f.toPath()));
            }
        };
    }

    /** The folder's files as a zip, paths relative to the folder. */
    static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        add(out, folder, "");
        out.close();
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream out, File dir, String path) throws IOException {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                add(out, f, path + f.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(path + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
    }
}
