/*
 * Central constants for storage paths and server URLs, plus rewriting of URLs for named hosts.
 * ENVIRONMENT picks one entry from each per-region SparseArray in the static blocks, which run top
 * to bottom during class initialisation. Overseas, Asia-Pacific, Europe and Americas all share the
 * overseas entry. Endpoint URLs are API_ROOT plus a path. toLocal sends URLs whose host
 * isServedLocally accepts to the server address that getLocalServer reads from a system property.
 */
package com.melvivan.base.utils;

import android.os.Environment;
import android.util.SparseArray;

import okhttp3.HttpUrl;

public class ServerConfig {

    /**
     * Ends with a slash, which FIRMWARE_DIR relies on when it appends its name directly.
     */
    public static final String UTMAN_DIR = Environment.getExternalStorageDirectory().getPath() + "/utman/";
    public static final String DOWNLOAD_DIR = UTMAN_DIR + "/downloads";
    public static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory().getPath();
    public static final String MELVIVAN_DIR = EXTERNAL_DIR + "/appdata";

    /**
     * The backend can't be had: every host the app names (the hosts under service.example and
     * vendor.example, the dev-api login host, the fixed address 203.0.113.10, and the outside hosts
     * it probes or asks: www.baidu.com, graph.qq.com) is served by the
     * server stand-in on this machine (stubs: com.melvivan.server.UtmanServer), at the address that
     * the system property utman.server holds. UtmanServer.start sets it.
     */
    public static String getLocalServer() {
        // Read on every call, so a later change to the utman.server property takes effect; when
        // the property is unset, it falls back to a loopback default.
        return System.getProperty("utman.server", "http://127.0.0.1:8099");
    }

    public static boolean isServedLocally(String host) {
        // Null gives false. Any host ending in .example matches, plus three exact names; a bare
        // example with no leading label does not match.
        return host != null && (host.endsWith(".example") || host.equals("203.0.113.10")
                || host.equals("www.baidu.com") || host.equals("graph.qq.com"));
    }

    /**
     * The URL on the local server for a URL on a host the app names; any other URL unchanged.
     */
    public static String toLocal(String url) {
        // HttpUrl.parse returns null for text that is not an http or https URL; that input, like
        // null, comes back unchanged.
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null || !isServedLocally(parsed.host())) {
            return url;
        }
        // HttpUrl.get throws IllegalArgumentException if the property holds a malformed URL.
        HttpUrl local = HttpUrl.get(getLocalServer());
        // Only the scheme, host and port are swapped, while the path, query and fragment stay. A
        // login URL on an API host becomes the local server's address followed by
        // /user/mobile/login.
        return parsed.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build().toString();
    }

    //hot server environment type
    public static final int ENVIRONMENT = EnvironmentType.DOMESTIC;
    
    public final static String FIRMWARE_DIR = ServerConfig.UTMAN_DIR + "firmware";

    /**
     * if you want change server environment, change {@link ServerConfig#ENVIRONMENT} value.
     * <p><br>
     */
    public static class EnvironmentType {
        /**
         * Region codes 0 to 4, used as the keys into every SparseArray below.
         */
        public static int DOMESTIC = 0;
        public static int OVERSEAS = 1;
        public static int ASIA_PACIFIC = 2;
        public static int EUROPE = 3;
        public static int AMERICAS = 4;
    }

    private static final SparseArray<String> DEV_BASE_URLS = new SparseArray<>();

    private static final String DEV_BASE_URL;

    static {
        if (DEV_BASE_URLS.size() > 0) DEV_BASE_URLS.clear();
        DEV_BASE_URLS.put(EnvironmentType.DOMESTIC, "http://dev-api.service.example/");
        DEV_BASE_URLS.put(EnvironmentType.OVERSEAS, "http://dev-api-inter.service.example/");
        // Non-domestic regions copy the overseas entry, so OVERSEAS must be put before these lines
        // or they store null.
        DEV_BASE_URLS.put(EnvironmentType.AMERICAS, DEV_BASE_URLS.get(EnvironmentType.OVERSEAS));
        DEV_BASE_URLS.put(EnvironmentType.EUROPE, DEV_BASE_URLS.get(EnvironmentType.OVERSEAS));
        DEV_BASE_URLS.put(EnvironmentType.ASIA_PACIFIC, DEV_BASE_URLS.get(EnvironmentType.OVERSEAS));

        // SparseArray.get returns null for a key not put above, so an unlisted ENVIRONMENT leaves
        // this null.
        DEV_BASE_URL = DEV_BASE_URLS.get(ENVIRONMENT);
    }

    private static final SparseArray<String> BASE_URLS = new SparseArray<>();

    public static final String BASE_URL;

    static {
        if (BASE_URLS.size() > 0) BASE_URLS.clear();
        BASE_URLS.put(EnvironmentType.DOMESTIC, "http://api.service.example/");
        BASE_URLS.put(EnvironmentType.OVERSEAS, "http://api-inter.service.example/");
        BASE_URLS.put(EnvironmentType.AMERICAS, BASE_URLS.get(EnvironmentType.OVERSEAS));
        BASE_URLS.put(EnvironmentType.EUROPE, BASE_URLS.get(EnvironmentType.OVERSEAS));
        BASE_URLS.put(EnvironmentType.ASIA_PACIFIC, BASE_URLS.get(EnvironmentType.OVERSEAS));

        BASE_URL = BASE_URLS.get(ENVIRONMENT);
    }

    /**
     * Must stay below the block that assigns BASE_URL, since static initialisers run in textual
     * order; the endpoint constants that follow are built from it in the same pass.
     */
    public static final String API_ROOT = BASE_URL;

    /**
     * external interface
     * <p><br>
     */
    public static final String REGISTER_URL = API_ROOT + "user/mobile/register";
    public static final String SOCIAL_LOGIN_URL = API_ROOT + "user/social/login";
    public static final String SOCIAL_BIND_URL = API_ROOT + "user/social/bind";
    public static final String FORGOT_PASSWORD_URL = API_ROOT + "user/mobile/forgot";

    public static final String MOBILE_LOGIN_URL = API_ROOT + "user/mobile/login";

    public static final String OSS_CONFIG_URL = API_ROOT + "auth/token/get-oss-config-authorization";
    public static final String S3_CONFIG_URL = API_ROOT + "user/get-s3-config-authorization";

    private static final SparseArray<String> DOWNLOAD_URLS = new SparseArray<>();

    public static final String DOWNLOAD_URL;

    static {
        if (DOWNLOAD_URLS.size() > 0) DOWNLOAD_URLS.clear();
        DOWNLOAD_URLS.put(EnvironmentType.DOMESTIC, "http://mapdata.service.example/utman/downloads");
        DOWNLOAD_URLS.put(EnvironmentType.OVERSEAS, "http://static-inter.service.example/touchdata/android");
        DOWNLOAD_URLS.put(EnvironmentType.AMERICAS, DOWNLOAD_URLS.get(EnvironmentType.OVERSEAS));
        DOWNLOAD_URLS.put(EnvironmentType.EUROPE, DOWNLOAD_URLS.get(EnvironmentType.OVERSEAS));
        DOWNLOAD_URLS.put(EnvironmentType.ASIA_PACIFIC, DOWNLOAD_URLS.get(EnvironmentType.OVERSEAS));

        DOWNLOAD_URL = DOWNLOAD_URLS.get(ENVIRONMENT);
    }

    private static final SparseArray<String> PRIVACY_POLICY_URLS = new SparseArray<>();

    public static final String PRIVACY_POLICY_URL;

    static {
        if (PRIVACY_POLICY_URLS.size() > 0) PRIVACY_POLICY_URLS.clear();
        PRIVACY_POLICY_URLS.put(EnvironmentType.DOMESTIC, "http://static.vendor.example/docs/privacypolicy-android-cn.txt");
        PRIVACY_POLICY_URLS.put(EnvironmentType.OVERSEAS, "http://static.vendor.example/docs/privacypolicy-android-en.txt");
        PRIVACY_POLICY_URLS.put(EnvironmentType.AMERICAS, PRIVACY_POLICY_URLS.get(EnvironmentType.OVERSEAS));
        PRIVACY_POLICY_URLS.put(EnvironmentType.EUROPE, PRIVACY_POLICY_URLS.get(EnvironmentType.OVERSEAS));
        PRIVACY_POLICY_URLS.put(EnvironmentType.ASIA_PACIFIC, PRIVACY_POLICY_URLS.get(EnvironmentType.OVERSEAS));

        PRIVACY_POLICY_URL = PRIVACY_POLICY_URLS.get(ENVIRONMENT);
    }
}
