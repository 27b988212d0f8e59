/*
 * Holds one shared networking hub: a Retrofit ApiService built by init, a lazily built
 * DownloadTask on a second OkHttp client, and a lazily created KeyMapUpdater. DownloadTask.start
 * issues a ranged GET through DownloadApi, writes the body under ServerConfig.DOWNLOAD_DIR on an
 * IO thread and reports completion on the main thread. Progress goes another way: the download
 * client's CookieInterceptor receives this manager's progressListener, and notifyProgress merges
 * those reports into the task's DownloadInfo before forwarding them on the main thread. init must
 * run before getApiService returns anything but null.
 */
package com.melvivan.utman.api;

import android.content.Context;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.api.callback.DownloadListener;
import com.melvivan.utman.api.callback.ProgressListener;
import com.melvivan.utman.api.info.DownloadInfo;
import com.melvivan.utman.net.interceptor.CookieInterceptor;
import com.melvivan.utman.net.interceptor.EncryptInterceptor;
import com.melvivan.utman.net.interceptor.LocalServerInterceptor;
import com.melvivan.utman.manager.KeyMapUpdater;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.util.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetManager {

    private static NetManager instance;

    private ApiService apiService;


    //用于下载任务
    private DownloadApi downloadApi;
    /**
     * Built once in the constructor and handed to the download client, so byte reports from that
     * client land in notifyProgress.
     */
    private ProgressListener progressListener;
    private DownloadTask downloadTask;

    private KeyMapUpdater dataStore;

    private NetManager() {
        progressListener = (progress, contentLength, done) -> notifyProgress(progress, contentLength, done);
    }

    public static NetManager getInstance() {
        // Locking on the class ensures concurrent first calls construct only one NetManager.
        synchronized (NetManager.class) {
            if (instance == null) {
                instance = new NetManager();
            }
        }
        return instance;
    }

    public void init(Context context) {
        // LocalServerInterceptor is an application interceptor and runs once per call, while
        // EncryptInterceptor is a network interceptor and sees each request actually sent,
        // redirects included.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new LocalServerInterceptor())
                .addNetworkInterceptor(new EncryptInterceptor(context))
                .build();
        apiService = new Retrofit.Builder()
                .baseUrl(ServerConfig.API_ROOT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
                .create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }

    public DownloadTask getDownloadTask() {
        // Built on first use with its own client, so ApiService calls never pass through the
        // progress-reporting CookieInterceptor.
        if (downloadTask == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new LocalServerInterceptor())
                    .addInterceptor(new CookieInterceptor(progressListener))
                    .build();
            downloadApi = new Retrofit.Builder()
                    .baseUrl(ServerConfig.API_ROOT)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okHttpClient)
                    .build()
                    .create(DownloadApi.class);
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


    /**
     * Reached only through the download client, which exists only after getDownloadTask, so
     * downloadTask is already set when reads begin.
     */
    private void notifyProgress(long progress, long contentLength, boolean done) {
        Logger.printf("HjNet", "progress:  read=%s,contentLength:%s,done:%s", progress, contentLength, done);
        // When the stored total exceeds the length this response reports, the difference is added
        // as an offset: stored 1000, reported 600 and read 100 give 100 + 400 = 500.
        if (downloadTask.downloadInfo.getContentLength() > contentLength) {
            progress = progress + (downloadTask.downloadInfo.getContentLength() - contentLength);
        } else {
            // Otherwise the reported length becomes the new total, so the first report of a fresh
            // download sets it.
            downloadTask.downloadInfo.setContentLength(contentLength);
        }
        downloadTask.downloadInfo.setReadLength(progress);

        // Reports arrive on the OkHttp thread and are moved to the main thread here. postProgress
        // reads DownloadInfo only when it runs, so it shows the latest values, not the ones set
        // just above.
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe((i) -> {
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

        Disposable disposable;

        DownloadTask(DownloadApi api) {
            this.api = api;
        }

        public void start(String url) {
            downloadInfo.setUrl(url);
            // fileName keeps the slash, so a URL ending in files/app.apk saves to DOWNLOAD_DIR +
            // "/app.apk". A URL with no slash makes substring(-1) throw.
            downloadInfo.setSavePath(ServerConfig.DOWNLOAD_DIR + fileName(url));
            // Reset to 0 so the Range header built in download asks for the file from byte 0.
            downloadInfo.setReadLength(0);
            download();
        }

        private String fileName(String url) {
            return url.substring(url.lastIndexOf("/"));
        }


        private void download() {

            // While an earlier subscription is still active, the new request is dropped rather
            // than queued.
            if (disposable != null && !disposable.isDisposed()) {
                Logger.printf("HjNet", "mDisposable:%s", disposable.isDisposed());
                return;
            }
            String header = "bytes=" + downloadInfo.getReadLength() + "-";


            // subscribeOn puts the request and the saveResponse map step on an IO thread;
            // observeOn moves only the final result or error to the main thread.
            disposable = api.download(header, downloadInfo.getUrl())
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .map(this::saveResponse)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::notifyFinished, this::notifyError);
        }

        private DownloadInfo saveResponse(ResponseBody responseBody) {
            if (FileUtils.fileExists(downloadInfo.getSavePath())) {
                File file = new File(downloadInfo.getSavePath());
                // A file already on disk whose size equals the body length is kept and the body is
                // closed unread; any other existing file is deleted and rewritten.
                if (file.length() == responseBody.contentLength()) {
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
            // On any failure, including one thrown inside saveResponse, the file at the save path
            // is deleted before the error is reported.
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
