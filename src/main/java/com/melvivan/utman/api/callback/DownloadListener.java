/*
 * Callback for a successful download's end, receiving the finished DownloadInfo.
 */
package com.melvivan.utman.api.callback;

import com.melvivan.utman.api.info.DownloadInfo;

public interface DownloadListener {
    //下载完成
    void onDownloadFinished(DownloadInfo downloadInfo);

}
