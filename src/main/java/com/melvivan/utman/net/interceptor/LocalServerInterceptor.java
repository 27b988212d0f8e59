package com.melvivan.utman.net.interceptor;

import com.melvivan.base.utils.ServerConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests for the hosts the app names to the local server stand-in (ServerConfig.toLocal),
 * keeping the named host in the Host header, so the server can tell the dev host from the others.
 */
public class LocalServerInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String local = ServerConfig.toLocal(url);
        if (local.equals(url)) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder()
                .url(local)
                .header("Host", request.url().host())
                .build());
    }
}
