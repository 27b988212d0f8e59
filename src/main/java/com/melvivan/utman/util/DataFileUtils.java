package com.melvivan.utman.util;

import com.melvivan.base.utils.Logger;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Touch-data files for KeyMapUpdater: reading remote and local text, downloading, checking and
 * moving data files.
 */
public class DataFileUtils {
    private static final String TAG = "DataFileUtils";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * The lines of the text at url; an empty list when it can't be fetched. Like every download
     * here, a host the app names is reached through ServerConfig.toLocal.
     */
    public static List<String> readUrlLines(String url) {
        try (Response response = client.newCall(new Request.Builder().url(ServerConfig.toLocal(url)).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Logger.warn(TAG, "readUrlLines, %s: %d.", url, response.code());
                return new ArrayList<>();
            }
            return splitLines(response.body().string());
        } catch (Exception e) {
            Logger.warn(TAG, "readUrlLines, %s: %s.", url, e);
            return new ArrayList<>();
        }
    }

    /**
     * The lines of a local file; an empty list when it is missing.
     */
    public static List<String> readLines(String path) {
        File file = new File(path);
        String text = file.isFile() ? FileUtils.readFileToString(file) : null;
        return text == null ? new ArrayList<>() : splitLines(text);
    }

    public static void downloadFile(String url, String path) throws IOException {
        Response response = client.newCall(new Request.Builder().url(ServerConfig.toLocal(url)).build()).execute();
        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            throw new IOException("download " + url + ": " + response.code());
        }
        if (!FileUtils.writeToFile(response.body(), new File(path))) {
            throw new IOException("download " + url + ": can't write " + path);
        }
    }

    /**
     * A data file is valid when it holds at least one preset record.
     */
    public static boolean isValidDataFile(String path) {
        File file = new File(path);
        String text = file.isFile() ? FileUtils.readFileToString(file) : null;
        return text != null && ParamsFileBean.getParamsFromFile(text, false).size() > 0;
    }

    /**
     * Moves from onto to, replacing it.
     */
    public static boolean renameFile(String from, String to) {
        File target = new File(to);
        if (target.exists() && !target.delete()) {
            return false;
        }
        return new File(from).renameTo(target);
    }

    /**
     * Deletes the file now; one that can't be deleted yet goes when the VM exits.
     */
    public static void deleteFileOnExit(String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }

    public static boolean ensureTouchDataDirs() {
        File dir = new File(TouchParamsUtils.getTouchDataDir());
        return dir.isDirectory() || dir.mkdirs();
    }

    private static List<String> splitLines(String text) {
        List<String> lines = new ArrayList<>(Arrays.asList(text.split("\r?\n")));
        if (lines.size() == 1 && lines.get(0).length() == 0) {
            lines.clear();
        }
        return lines;
    }
}
