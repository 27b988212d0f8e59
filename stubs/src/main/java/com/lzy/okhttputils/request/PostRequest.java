// Stand-in for the unserved lzy okhttputils: a POST request sending its params as a form.
package com.lzy.okhttputils.request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest extends BaseRequest<PostRequest> {
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    /**
     * Sets a form field; a later value for the same key replaces the earlier one.
     */
    public PostRequest params(String key, String value, boolean... isReplace) {
        params.put(key, value);
        return this;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.post(form.build()).build();
    }
}
