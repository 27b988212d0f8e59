package com.melvivan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Part of the server stand-in (see UtmanServer): the key maps users share. Each stored map has a
 * touchid, the game's package, the device type, a title, the map (config), the screen it was made
 * on, a description and a type; they are kept in the store's maps.json.
 */
final class KeyMaps {

    private final File file;
    private final JsonArray maps;

    KeyMaps(File file) throws IOException {
        this.file = file;
        maps = file.isFile()
                ? new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()
                : new JsonArray();
    }

    /** version/play/upload: title, package, device, config, ratio. */
    synchronized JsonObject uploadPlay(Map<String, String> f) {
        if (isEmpty(f.get("package")) || isEmpty(f.get("config"))) {
            return UtmanServer.error(1004, "package or config missing");
        }
        JsonObject result = new JsonObject();
        result.addProperty("touchid", add(f.get("package"), UtmanServer.intOf(f.get("device")), f.get("title"),
                f.get("config"), f.get("ratio"), "", 1));
        return UtmanServer.ok(result);
    }

    /** touch/add: {data:{pkg, config, screenid, device, name, desc, type}}. */
    synchronized JsonObject touchAdd(JsonObject body) {
        JsonObject d = body.has("data") ? body.getAsJsonObject("data") : new JsonObject();
        if (isEmpty(str(d, "pkg")) || isEmpty(str(d, "config"))) {
            return touchError("pkg or config missing");
        }
        JsonObject data = new JsonObject();
        data.addProperty("touchid", add(str(d, "pkg"), num(d, "device"), str(d, "name"), str(d, "config"),
                str(d, "screenid"), str(d, "desc"), num(d, "type")));
        return touchOk(data);
    }

    /** touch/query: {pagination:{page, page_size}, filters:{type, device, pkg, desc (the screen)}}. */
    synchronized JsonObject touchQuery(JsonObject body) {
        JsonObject filters = body.has("filters") ? body.getAsJsonObject("filters") : new JsonObject();
        JsonObject pagination = body.has("pagination") ? body.getAsJsonObject("pagination") : new JsonObject();
        int page = Math.max(1, pagination.has("page") ? pagination.get("page").getAsInt() : 1);
        int size = Math.max(1, pagination.has("page_size") ? pagination.get("page_size").getAsInt() : 20);
        JsonArray found = new JsonArray();
        int index = 0;
        for (JsonElement e : maps) {
            JsonObject m = e.getAsJsonObject();
            if (!str(m, "pkg").equals(str(filters, "pkg"))
                    || filters.has("device") && num(m, "device") != num(filters, "device")
                    || filters.has("type") && num(m, "type") != num(filters, "type")
                    || !isEmpty(str(filters, "desc")) && !str(m, "screen").equals(str(filters, "desc"))) {
                continue;
            }
            if (index++ / size == page - 1) {
                found.add(m);
            }
        }
        return touchOk(found);
    }

    /**
     * GET touch/downloads/{pkg}/{screen}/a.d: two comment lines, then "touchid/device/title/config"
     * for each map of that game and screen; {pkg}/{screen}/{touchid}.d: that map's config.
     */
    synchronized String download(String path) {
        String[] parts = path.split("/");
        if (parts.length != 3 || !parts[2].endsWith(".d")) {
            return null;
        }
        String name = parts[2].substring(0, parts[2].length() - 2);
        StringBuilder list = new StringBuilder("# utman key maps of " + parts[0] + " on " + parts[1] + "\n# touchid/device/title/config\n");
        for (JsonElement e : maps) {
            JsonObject m = e.getAsJsonObject();
            if (!str(m, "pkg").equals(parts[0]) || !str(m, "screen").equals(parts[1])) {
                continue;
            }
            if (name.equals(str(m, "touchid"))) {
                return str(m, "config");
            }
            list.append(str(m, "touchid")).append('/').append(num(m, "device")).append('/')
                    .append(str(m, "name").replace('/', '_').replace('\n', ' ')).append('/')
                    .append(str(m, "config").replace('\n', ' ')).append('\n');
        }
        return name.equals("a") ? list.toString() : null;
    }

    private int add(String pkg, int device, String name, String config, String screen, String desc, int type) {
        int id = 1;
        for (JsonElement e : maps) {
            id = Math.max(id, num(e.getAsJsonObject(), "touchid") + 1);
        }
        JsonObject m = new JsonObject();
        m.addProperty("touchid", id);
        m.addProperty("pkg", pkg);
        m.addProperty("device", device);
        m.addProperty("name", name == null ? "" : name);
        m.addProperty("config", config);
        m.addProperty("screen", screen == null ? "" : screen);
        m.addProperty("desc", desc == null ? "" : desc);
        m.addProperty("type", type);
        maps.add(m);
        try {
            Files.write(file.toPath(), UtmanServer.GSON.toJson(maps).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new IllegalStateException("saving maps", ex);
        }
        return id;
    }

    static JsonObject touchOk(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 0);
        o.add("data", data);
        return o;
    }

    static JsonObject touchError(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", 1);
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static int num(JsonObject o, String key) {
        return UtmanServer.intOf(str(o, key));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
