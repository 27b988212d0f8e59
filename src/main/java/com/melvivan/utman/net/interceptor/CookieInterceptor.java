/*
 * OkHttp interceptor that lets each request proceed unchanged and rewraps the response body in a
 * ProgressResponseBody that holds the listener given at construction.
 */
package com.melvivan.utman.net.interceptor;

import com.melvivan.utman.api.callback.ProgressListener;
import com.melvivan.utman.api.progress.ProgressResponseBody;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class CookieInterceptor implements Interceptor {

    /**
     * Despite its name, it holds a ProgressListener, which is handed to every wrapped response
     * body.
     */
    private ProgressListener cookieStore;

    public CookieInterceptor(ProgressListener cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response r = chain.proceed(chain.request());
        // 用ProgressResponseBody包装响应体
        return r.newBuilder().body(new ProgressResponseBody(r.body(), cookieStore)).build();
    }
}
