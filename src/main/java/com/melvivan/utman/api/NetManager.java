package com.melvivan.utman.api;

import a.ad;
import a.x;

import android.content.Context;

import c.a.a.h;
import c.n;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.api.callback.DownloadListener;
import com.melvivan.utman.api.callback.ProgressListener;
import com.melvivan.utman.api.info.DownloadInfo;
import com.melvivan.utman.net.interceptor.CookieInterceptor;
import com.melvivan.utman.net.interceptor.EncryptInterceptor;
import com.melvivan.utman.manager.KeyMapUpdater;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.util.FileUtils;

import io.reactivex.e_2;

import java.io.File;

public class NetManager {

    private static NetManager instance;

    private ApiService apiService;


    //用于下载任务
    private DownloadApi downloadApi;
    private ProgressListener progressListener;
    private DownloadTask downloadTask;

    private KeyMapUpdater dataStore;

    private NetManager() {
        progressListener = (progress, contentLength, done) -> notifyProgress(progress, contentLength, done);
    }

    public static NetManager getInstance() {
        synchronized (NetManager.class) {
            if (instance == null) {
                instance = new NetManager();
            }
        }
        return instance;
    }

    public void init(Context context) {
        x okHttpClient = new x.a_2()
                .b(new EncryptInterceptor(context))
                .a();
        apiService = new n.a_2()
                .a(ServerConfig.API_ROOT)
                .a(c.b.a.a_2.a())
                .a(h.a())
                .a(okHttpClient)
                .a()
                .a(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }

    public DownloadTask getDownloadTask() {
        if (downloadTask == null) {
            x okHttpClient = new x.a_2()
                    .a(new CookieInterceptor(progressListener))
                    .a();
            downloadApi = new n.a_2()
                    .a(ServerConfig.API_ROOT)
                    .a(c.b.a.a_2.a())
                    .a(h.a())
                    .a(okHttpClient)
                    .a()
                    .a(DownloadApi.class);
            downloadTask = new DownloadTask(downloadApi);
        }
        return downloadTask;
    }

    public KeyMapUpdater getDataStore() {
        if (dataStore == null) {
            dataStore = new KeyMapUpdater();
        }
        return dataStore;
    }


    private void notifyProgress(long progress, long contentLength, boolean done) {
        Logger.printf("HjNet", "progress:  read=%s,contentLength:%s,done:%s", progress, contentLength, done);
        if (downloadTask.downloadInfo.getContentLength() > contentLength) {
            progress = progress + (downloadTask.downloadInfo.getContentLength() - contentLength);
        } else {
            downloadTask.downloadInfo.setContentLength(contentLength);
        }
        downloadTask.downloadInfo.setReadLength(progress);

        e_2.a(1).a(io.reactivex.android.b.a_2.a()).b((i) -> {
            postProgress(done, i);
        });
    }

    private void postProgress(boolean done, Integer i) {
        if (downloadTask.progressListener != null) {
            downloadTask.progressListener.progress(downloadTask.downloadInfo.getReadLength(), downloadTask.downloadInfo.getContentLength(), done);
        }
    }


    public static class DownloadTask {

        DownloadApi api;
        ProgressListener progressListener;
        DownloadListener downloadListener;

        DownloadInfo downloadInfo = new DownloadInfo();

        io.reactivex.a.b_2 disposable;

        DownloadTask(DownloadApi api) {
            this.api = api;
        }

        public void start(String url) {
            downloadInfo.setUrl(url);
            downloadInfo.setSavePath(ServerConfig.DOWNLOAD_DIR + fileName(url));
            downloadInfo.setReadLength(0);
            download();
        }

        private String fileName(String url) {
            return url.substring(url.lastIndexOf("/"));
        }


        private void download() {

            if (disposable != null && !disposable.b()) {
                Logger.printf("HjNet", "mDisposable:%s", disposable.b());
                return;
            }
            String header = "bytes=" + downloadInfo.getReadLength() + "-";


            disposable = api.download(header, downloadInfo.getUrl())
                    .b(io.reactivex.g.a_2.b())
                    .c(io.reactivex.g.a_2.b())
                    .b(this::saveResponse)
                    .a(io.reactivex.android.b.a_2.a())
                    .a(this::notifyFinished, this::notifyError);
        }

        private DownloadInfo saveResponse(ad responseBody) {
            if (FileUtils.fileExists(downloadInfo.getSavePath())) {
                File file = new File(downloadInfo.getSavePath());
                if (file.length() == responseBody.b()) {
                    responseBody.close();
                    return downloadInfo;
                }
                FileUtils.deleteRecursively(downloadInfo.getSavePath());
            }
            FileUtils.writeToFile(responseBody, new File(downloadInfo.getSavePath()));
            return downloadInfo;
        }


        private void notifyFinished(DownloadInfo downloadInfo) {
            if (downloadListener != null) {
                downloadListener.onDownloadFinished(downloadInfo);
            }
        }

        private void notifyError(Throwable throwable) {
            FileUtils.deleteRecursively(downloadInfo.getSavePath());
            GlobalExceptionHelper.getInstance().reportError(throwable);
        }

        public void setProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        public void setDownloadListener(DownloadListener downloadListener) {
            this.downloadListener = downloadListener;
        }
    }


}
