package com.melvivan.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the server stand-in (see UtmanServer): an OSS endpoint for the key-map backups. It hands
 * out temporary credentials (auth/get-oss-config-authorization) and serves PutObject, GetObject and
 * HeadObject, checking the OSS V1 signature, the security token, the expiry and that the key lies
 * under the credentials' folder. The endpoint it hands out, http://oss.service.example, is a custom
 * domain to the OSS SDK (it sends /key, keys start with "keymaps/"; /bucket/key is taken too), which
 * reaches this server through UtmanServer's ProxySelector. Objects are files under storeDir/oss/bucket.
 */
final class Oss {

    static final String BUCKET = "utman-keymaps";
    private static final String FOLDER = "keymaps";
    private static final long CREDENTIAL_MILLIS = 60 * 60 * 1000L;

    private final String domain;
    private final File dir;
    private final Map<String, Credential> credentials = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static final class Credential {
        String secret;
        String token;
        long expires;
        String dirName;
    }

    Oss(String domain, File dir) {
        this.domain = domain;
        this.dir = dir;
    }

    boolean serves(String path) {
        return path.startsWith("/" + BUCKET + "/") || path.startsWith("/" + FOLDER + "/");
    }

    /** KeysMapUploadOssTokenBean's data: credentials and {domain, dirName, bucket}. */
    synchronized JsonObject authorize(String userId) {
        Credential c = new Credential();
        String keyId = "STS." + hex(8);
        c.secret = hex(15);
        c.token = hex(20);
        c.expires = System.currentTimeMillis() + CREDENTIAL_MILLIS;
        c.dirName = FOLDER + "/" + userId;
        credentials.put(keyId, c);

        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("GMT"));
        JsonObject cred = new JsonObject();
        cred.addProperty("accessKeyId", keyId);
        cred.addProperty("accessKeySecret", c.secret);
        cred.addProperty("securityToken", c.token);
        cred.addProperty("expiration", iso.format(new Date(c.expires)));
        JsonObject config = new JsonObject();
        config.addProperty("domain", domain);
        config.addProperty("dirName", c.dirName);
        config.addProperty("bucket", BUCKET);
        JsonObject bean = new JsonObject();
        bean.add("credentials", cred);
        bean.add("ossConfig", config);
        return bean;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String key = path.startsWith("/" + BUCKET + "/") ? path.substring(BUCKET.length() + 2) : path.substring(1);
        String method = ex.getRequestMethod();
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        String refusal = checkAccess(ex, key);
        if (refusal != null) {
            error(ex, 403, "AccessDenied", refusal);
            return;
        }
        File file = new File(new File(dir, BUCKET), key);
        if (method.equals("PUT")) {
            byte[] data = UtmanServer.readAll(ex.getRequestBody());
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(data) + "\"");
            UtmanServer.send(ex, 200, null, new byte[0]);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            if (!file.isFile()) {
                error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(data) + "\"");
            UtmanServer.send(ex, 200, "application/octet-stream", data);
        } else {
            error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    /** Null when the request is signed with live credentials for a key in their folder, else why not. */
    private synchronized String checkAccess(HttpExchange ex, String key) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) {
            return "Anonymous access is forbidden.";
        }
        String keyId = auth.substring(4, auth.lastIndexOf(':'));
        Credential c = credentials.get(keyId);
        if (c == null || System.currentTimeMillis() > c.expires) {
            return "The OSS Access Key Id you provided does not exist or has expired.";
        }
        if (!c.token.equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
            return "The security token you provided is invalid.";
        }
        if (!auth.substring(auth.lastIndexOf(':') + 1).equals(signature(ex, key, c.secret))) {
            return "The request signature we calculated does not match the signature you provided.";
        }
        if (!key.startsWith(c.dirName + "/")) {
            return "The key lies outside the folder these credentials are for.";
        }
        return null;
    }

    private static String signature(HttpExchange ex, String key, String secret) {
        StringBuilder text = new StringBuilder(ex.getRequestMethod()).append('\n');
        for (String header : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            String value = ex.getRequestHeaders().getFirst(header);
            text.append(value == null ? "" : value.trim()).append('\n');
        }
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase(Locale.US);
            if (name.startsWith("x-oss-")) {
                ossHeaders.put(name, h.getValue().get(0).trim());
            }
        }
        for (Map.Entry<String, String> h : ossHeaders.entrySet()) {
            text.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        text.append('/').append(BUCKET).append('/').append(key);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + ex.getResponseHeaders().getFirst("x-oss-request-id")
                + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>\n";
        UtmanServer.send(ex, status, "application/xml", xml);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                s.append(String.format("%02X", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
