package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The server's own data: stubs/server/data (the stubs.data setting), JSON read with Gson. */
public final class Data {
    public static final Gson GSON = new Gson();

    private Data() {
    }

    public static File root() {
        return new File(System.getProperty("stubs.data", "stubs/server/data"));
    }

    public static File file(String rel) {
        return new File(root(), rel);
    }

    public static String text(String rel) throws IOException {
        return new String(Files.readAllBytes(file(rel).toPath()), StandardCharsets.UTF_8);
    }

    public static JsonElement json(String rel) throws IOException {
        return JsonParser.parseString(text(rel));
    }

    public static JsonObject object(String rel) throws IOException {
        return json(rel).getAsJsonObject();
    }

    public static JsonArray array(String rel) throws IOException {
        return json(rel).getAsJsonArray();
    }

    /** The elements of an array whose field equals the value (compared as text). */
    public static JsonArray where(JsonArray all, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && !f.isJsonNull() && f.getAsString().equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    /** The first element whose field equals the value, or null. */
    public static JsonObject find(JsonArray all, String field, String value) {
        JsonArray found = where(all, field, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }
}
