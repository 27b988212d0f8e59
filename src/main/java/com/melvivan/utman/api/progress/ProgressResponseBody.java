package com.melvivan.utman.api.progress;

import a.ad;
import a.v;

import b.c_2;
import b.e;
import b.h;
import b.l;
import b.s;

import com.melvivan.utman.api.callback.ProgressListener;

public class ProgressResponseBody extends ad {

    private ad responseBody;

    private ProgressListener progressListener;

    private e cachedSource;

    public ProgressResponseBody(ad responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public v a() {
        return responseBody.a();
    }

    @Override
    public long b() {
        return responseBody.b();
    }

    @Override
    public e c() {
        if (cachedSource == null) {
            cachedSource = l.a(wrapSource(responseBody.c()));
        }

        return cachedSource;
    }

    private s wrapSource(s delegate) {
        return new h(delegate) {

            long totalRead = 0;

            @Override
            public long a(c_2 sink, long byteCount) {
                long readCount = super.a(sink, byteCount);
                totalRead += readCount != -1 ? readCount : 0;
                if (progressListener != null) {
                    progressListener.progress(totalRead, responseBody.b(), readCount == -1);
                }
                return readCount;
            }
        };
    }
}
