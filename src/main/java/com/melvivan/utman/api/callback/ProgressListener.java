/*
 * Receives bytes read so far, the total, and whether the stream ended.
 */
package com.melvivan.utman.api.callback;

/**
 * 下载进度
 */
public interface ProgressListener {

    void progress(long progress, long contentLength, boolean done);
}
