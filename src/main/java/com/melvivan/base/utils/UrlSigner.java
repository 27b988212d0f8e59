package com.melvivan.base.utils;

import android.content.Context;

/**
 * Signs a request URL for the API: adds the app version as the ver parameter, then the MD5
 * signature that TextSigner makes from the app id (the package name), the URL, the form body of a
 * POST and the app key.
 */
public class UrlSigner {

    private final String version;

    public UrlSigner(String version) {
        this.version = version;
    }

    public String sign(Context context, String url, String method, String query, String appKey) {
        String versioned = url + (url.contains("?") ? "&" : "?") + "ver=" + version;
        String body = "POST".equalsIgnoreCase(method) ? query : null;
        return new TextSigner().buildSignedUrl(versioned, context.getPackageName(), body, appKey);
    }
}
