// Stand-in for the unserved lzy okhttputils: a request that is sent on OkHttp's dispatcher and
// answered through its callback on the main thread.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.melvivan.base.utils.ServerConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;

    protected BaseRequest(String url) {
        // The library requests the URL as given, but this stub first rewrites it with
        // ServerConfig.toLocal.
        this.url = ServerConfig.toLocal(url);
    }

    /** Read timeout in ms; 0 keeps the client's. */
    protected long readTimeOut;

    protected abstract Request buildRequest(Request.Builder builder);

    @SuppressWarnings("unchecked")
    public R readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return (R) this;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        if (readTimeOut > 0) {
            client = client.newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
        }
        Call call = client.newCall(buildRequest(new Request.Builder().url(url)));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onError(call, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    T result = callback.parseNetworkResponse(response);
                    MAIN.post(() -> callback.onSuccess(result, call, response));
                } catch (Exception e) {
                    MAIN.post(() -> callback.onError(call, response, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
