/*
 * OkHttp interceptor that replaces each request's URL with one produced by UrlSigner. The signer
 * gets the original URL, the HTTP method, the form fields joined as a query string, an app key and
 * a version label. Requests without a FormBody contribute an empty field string, and the response
 * comes back unchanged.
 */
package com.melvivan.utman.net.interceptor;

import android.content.Context;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.UrlSigner;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class EncryptInterceptor implements Interceptor {

    private Context appContext;

    public EncryptInterceptor(Context appContext) {
        // Only the application context is kept, so a long-lived client does not reference the
        // Activity or Service passed in.
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;

        Request originRequest = chain.request();
        String currentUrl = originRequest.url().toString();

        FormBody bodyObj = null;
        if (originRequest.body() instanceof FormBody) {
            bodyObj = (FormBody)originRequest.body();
        }

        final String appKey = "YOUR_APP_KEY";
        final String versionLabel = "0.0.2.701_01e77cf";

        // A new signer is built for every request.
        UrlSigner signer = new UrlSigner(versionLabel);
        String newUrl = signer.sign(appContext, currentUrl, originRequest.method(), buildQueryString(bodyObj), appKey);
        Logger.d("EncryptInterceptor", "intercept, url:%s || newUrl:%s", originRequest.url().toString(), newUrl);

        // Only the URL changes; newBuilder keeps the method, headers and body of the original
        // request.
        Request newRequest = originRequest.newBuilder()
                .url(newUrl)
                .build();

        response = chain.proceed(newRequest);
        return response;
    }

    /**
     * Joins the fields in body order as name=value pairs separated by &, using FormBody's decoded
     * names and values. For example, fields a=1 and b=2 give "a=1&b=2", while a null or empty body
     * gives "".
     */
    private String buildQueryString(FormBody bodyObj) {
        if (null == bodyObj) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i=0; i < bodyObj.size(); i++) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(bodyObj.name(i));
            sb.append("=");
            sb.append(bodyObj.value(i));
        }

        return sb.toString();
    }
}
