/*
 * Wraps an OkHttp ResponseBody so that every read from its source reports the running byte count,
 * the body's declared length and an end flag to a ProgressListener. Content type and length pass
 * straight through to the wrapped body.
 */
package com.melvivan.utman.api.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.melvivan.utman.api.callback.ProgressListener;

public class ProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;

    private ProgressListener progressListener;

    private BufferedSource cachedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once; a fresh wrapper on each call would restart totalRead
        // at zero and lose the count.
        if (cachedSource == null) {
            cachedSource = Okio.buffer(wrapSource(responseBody.source()));
        }

        return cachedSource;
    }

    private Source wrapSource(Source delegate) {
        return new ForwardingSource(delegate) {

            long totalRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long readCount = super.read(sink, byteCount);
                // read returns -1 at end of stream, which must not reduce the total.
                totalRead += readCount != -1 ? readCount : 0;
                if (progressListener != null) {
                    // done is true only on the -1 read, so it is reported once, after the last
                    // data. contentLength may be -1 when the length is unknown.
                    progressListener.progress(totalRead, responseBody.contentLength(), readCount == -1);
                }
                return readCount;
            }
        };
    }
}
