package com.melvivan.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server stand-in (see UtmanServer): users, sign-in and the SMS codes. Users are kept
 * in the store's users.json, first filled from the shipped data/users.json (plain passwords there,
 * SHA-256 here).
 */
final class Accounts {

    static final int STATUS_SIGNED_IN = 5;
    static final int STATUS_NEW_USER = 7;
    static final int STATUS_PASSWORD_SET = 13;
    static final int STATUS_WRONG_PASSWORD = 1001;
    private static final long VERIFIED_MILLIS = 10 * 60 * 1000L;
    private static final long TOKEN_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private final File file;
    private final JsonArray users;
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, Long> verifiedAt = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(File seed, File file) throws IOException {
        this.file = file;
        File from = file.isFile() ? file : seed;
        users = new JsonParser().parse(new String(Files.readAllBytes(from.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (!u.has("socials")) {
                u.add("socials", new JsonArray());
            }
            if (u.has("password")) {
                u.addProperty("passwordSha256", sha256(u.remove("password").getAsString()));
            }
        }
        save();
    }

    synchronized boolean knows(String idOrMobile) {
        return find("userId", idOrMobile) != null || find("mobile", idOrMobile) != null;
    }

    synchronized JsonObject mobileLogin(Map<String, String> f) {
        String mobile = f.get("mobile");
        if (isEmpty(mobile)) {
            return UtmanServer.error(1004, "mobile missing");
        }
        JsonObject user = find("mobile", mobile);
        if (f.containsKey("password")) {
            if (user == null || !user.has("passwordSha256")
                    || !user.get("passwordSha256").getAsString().equals(sha256(f.get("password")))) {
                // Refused in the reply's status, which the app's password sign-in shows.
                JsonObject refused = new JsonObject();
                refused.addProperty("status", STATUS_WRONG_PASSWORD);
                return UtmanServer.ok(refused);
            }
            return signedIn(user, STATUS_SIGNED_IN);
        }
        if (!checkCode(mobile, f.get("capcha"))) {
            return UtmanServer.error(1002, "wrong verification code");
        }
        if (user == null) {
            user = newUser("user" + mobile.substring(Math.max(0, mobile.length() - 4)), "", 1);
            user.addProperty("mobile", mobile);
            save();
        }
        return signedIn(user, user.has("passwordSha256") ? STATUS_SIGNED_IN : STATUS_NEW_USER);
    }

    synchronized JsonObject forgot(Map<String, String> f) {
        String mobile = f.get("mobile");
        if (isEmpty(mobile) || isEmpty(f.get("password"))) {
            return UtmanServer.error(1004, "mobile or password missing");
        }
        if (!checkCode(mobile, f.get("capcha"))) {
            return UtmanServer.error(1002, "wrong verification code");
        }
        JsonObject user = find("mobile", mobile);
        if (user == null) {
            return UtmanServer.error(1003, "unknown user");
        }
        return setPassword(user, f.get("password"));
    }

    synchronized JsonObject reset(Map<String, String> f) {
        JsonObject user = find("userId", f.get("userId"));
        if (user == null) {
            return UtmanServer.error(1003, "unknown user");
        }
        if (isEmpty(f.get("password"))) {
            return UtmanServer.error(1004, "password missing");
        }
        if (!user.has("mobile") || !checkCode(user.get("mobile").getAsString(), f.get("capcha"))) {
            return UtmanServer.error(1002, "wrong verification code");
        }
        return setPassword(user, f.get("password"));
    }

    synchronized JsonObject socialLogin(Map<String, String> f) {
        String type = f.get("registerType");
        String unionId = f.get("unionId");
        if (isEmpty(unionId)) {
            return UtmanServer.error(1004, "unionId missing");
        }
        JsonObject user = findSocial(type, unionId);
        if (user == null) {
            user = newUser(f.getOrDefault("nickName", ""), f.getOrDefault("avatarURL", ""), UtmanServer.intOf(f.get("gender")));
            JsonObject social = new JsonObject();
            social.addProperty("registerType", type);
            social.addProperty("unionId", unionId);
            user.getAsJsonArray("socials").add(social);
            save();
        }
        return signedIn(user, user.has("mobile") ? STATUS_SIGNED_IN : STATUS_NEW_USER);
    }

    synchronized JsonObject socialBind(Map<String, String> f) {
        String mobile = f.get("mobile");
        if (isEmpty(mobile)) {
            return UtmanServer.error(1004, "mobile missing");
        }
        JsonObject user = find("userId", f.get("userId"));
        if (user == null) {
            return UtmanServer.error(1003, "unknown user");
        }
        if (!checkCode(mobile, f.get("capcha"))) {
            return UtmanServer.error(1002, "wrong verification code");
        }
        JsonObject owner = find("mobile", mobile);
        if (owner != null && owner != user) {
            // The phone already has an account: the social sign-in joins it.
            owner.getAsJsonArray("socials").addAll(user.getAsJsonArray("socials"));
            users.remove(user);
            user = owner;
        } else {
            user.addProperty("mobile", mobile);
        }
        save();
        return signedIn(user, STATUS_SIGNED_IN);
    }

    synchronized JsonObject smsSend(Map<String, String> f) {
        String mobile = f.get("mobile");
        if (isEmpty(mobile)) {
            return UtmanServer.error(1004, "mobile missing");
        }
        String code = String.format("%04d", random.nextInt(10000));
        sentCodes.put(mobile, code);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        return UtmanServer.ok(data);
    }

    synchronized JsonObject smsVerify(Map<String, String> f) {
        String mobile = f.get("mobile");
        String code = f.get("code");
        if (isEmpty(mobile) || isEmpty(code) || !code.equals(sentCodes.get(mobile))) {
            return UtmanServer.error(1002, "wrong verification code");
        }
        sentCodes.remove(mobile);
        verifiedAt.put(mobile, System.currentTimeMillis());
        return UtmanServer.ok(new JsonObject());
    }

    /** The phone's last sent code (used up), or a phone verified by sms/verify in the last 10 minutes. */
    private boolean checkCode(String mobile, String capcha) {
        if (capcha != null && capcha.equals(sentCodes.get(mobile))) {
            sentCodes.remove(mobile);
            return true;
        }
        Long at = verifiedAt.get(mobile);
        return at != null && System.currentTimeMillis() - at < VERIFIED_MILLIS;
    }

    private JsonObject setPassword(JsonObject user, String password) {
        user.addProperty("passwordSha256", sha256(password));
        save();
        return signedIn(user, STATUS_PASSWORD_SET);
    }

    private JsonObject newUser(String name, String avatar, int gender) {
        JsonObject user = new JsonObject();
        int next = 10001;
        for (JsonElement e : users) {
            next = Math.max(next, Integer.parseInt(e.getAsJsonObject().get("userId").getAsString()) + 1);
        }
        user.addProperty("userId", String.valueOf(next));
        user.addProperty("userName", name);
        user.addProperty("avatarURL", avatar);
        user.addProperty("gender", gender);
        user.add("socials", new JsonArray());
        users.add(user);
        return user;
    }

    /** The RegisterUserBean reply: status, the user's public fields and fresh tokens. */
    private JsonObject signedIn(JsonObject user, int status) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"userId", "mobile", "avatarURL", "userName", "gender"}) {
            if (user.has(key)) {
                info.add(key, user.get(key));
            }
        }
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("refreshToken", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("expireTime", System.currentTimeMillis() + TOKEN_MILLIS);
        JsonObject bean = new JsonObject();
        bean.addProperty("status", status);
        bean.add("user", info);
        bean.add("tokenInfo", token);
        return UtmanServer.ok(bean);
    }

    private JsonObject find(String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (u.has(key) && u.get(key).getAsString().equals(value)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject findSocial(String type, String unionId) {
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            for (JsonElement s : u.getAsJsonArray("socials")) {
                JsonObject so = s.getAsJsonObject();
                if (so.get("unionId").getAsString().equals(unionId) && so.get("registerType").getAsString().equals(String.valueOf(type))) {
                    return u;
                }
            }
        }
        return null;
    }

    private void save() {
        try {
            Files.write(file.toPath(), UtmanServer.GSON.toJson(users).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("saving users", e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
