package com.melvivan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the server stand-in (see UtmanServer): picks what the data files hold for a request.
 */
final class Data {

    private Data() {
    }

    /** The object with every entry marked "debug": true left out of its lists, unless for the dev host. */
    static JsonElement debugFiltered(JsonElement data, boolean devHost) {
        JsonObject copy = data.getAsJsonObject().deepCopy();
        for (Map.Entry<String, JsonElement> field : copy.entrySet()) {
            if (field.getValue().isJsonArray()) {
                field.setValue(keep(field.getValue().getAsJsonArray(), e -> devHost || !isDebug(e)));
            }
        }
        return copy;
    }

    /** Notices for the phone brand model; a notice without "models" is for every brand. */
    static JsonElement notices(JsonElement data, String model, boolean devHost) {
        JsonObject copy = debugFiltered(data, devHost).getAsJsonObject();
        copy.add("noticeList", keep(UtmanServer.array(copy.get("noticeList")), e -> {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("models")) {
                return true;
            }
            for (JsonElement m : o.getAsJsonArray("models")) {
                if (m.getAsString().equals(model)) {
                    return true;
                }
            }
            return false;
        }));
        return copy;
    }

    /**
     * The newest firmware (type 1) for device dev that is newer than devver; with flavor 2 also the
     * newest app release (type 2) that is newer than the app's version ver.
     */
    static JsonElement upgrades(JsonElement data, String devver, String ver, int dev, int flavor, boolean devHost) {
        JsonObject firmware = null;
        JsonObject app = null;
        for (JsonElement e : UtmanServer.array(data)) {
            JsonObject o = e.getAsJsonObject();
            if (!devHost && isDebug(o)) {
                continue;
            }
            String version = o.getAsJsonObject("config").get("version").getAsString();
            int type = o.get("type").getAsInt();
            if (type == 1 && o.get("dev").getAsInt() == dev && isNewer(version, devver)
                    && (firmware == null || isNewer(version, versionOf(firmware)))) {
                firmware = o;
            } else if (type == 2 && flavor == 2 && isNewer(version, ver) && (app == null || isNewer(version, versionOf(app)))) {
                app = o;
            }
        }
        JsonArray list = new JsonArray();
        if (firmware != null) {
            list.add(firmware);
        }
        if (app != null) {
            list.add(app);
        }
        return list;
    }

    /** The released firmware of device subtype, images (type 1) or compat (type 2), in file order. */
    static JsonElement history(JsonElement data, int subtype, int type, boolean devHost) {
        return keep(UtmanServer.array(data), e -> {
            JsonObject o = e.getAsJsonObject();
            return (devHost || !isDebug(o)) && o.get("dev").getAsInt() == subtype && o.get("type").getAsInt() == type;
        });
    }

    private static String versionOf(JsonObject upgrade) {
        return upgrade.getAsJsonObject("config").get("version").getAsString();
    }

    private static boolean isDebug(JsonElement e) {
        return e.isJsonObject() && e.getAsJsonObject().has("debug") && e.getAsJsonObject().get("debug").getAsBoolean();
    }

    /** Compares the numbers in two versions ("1.2.10" is newer than "v1.2.9"); no version is oldest. */
    static boolean isNewer(String a, String b) {
        List<Long> x = numbers(a);
        List<Long> y = numbers(b);
        for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
            long p = i < x.size() ? x.get(i) : 0;
            long q = i < y.size() ? y.get(i) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static List<Long> numbers(String version) {
        List<Long> list = new ArrayList<>();
        if (version != null) {
            Matcher m = Pattern.compile("\\d+").matcher(version);
            while (m.find()) {
                list.add(Long.parseLong(m.group()));
            }
        }
        return list;
    }

    private interface Test {
        boolean keep(JsonElement e);
    }

    private static JsonArray keep(JsonArray in, Test test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (test.keep(e)) {
                out.add(e);
            }
        }
        return out;
    }
}
