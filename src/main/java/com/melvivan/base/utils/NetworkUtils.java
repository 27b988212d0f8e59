package com.melvivan.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;

import okhttp3.HttpUrl;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the host's name resolves and it answers within three seconds; not on the main thread. */
    public static boolean isHostReachable(String host) {
        try {
            // A host the app names is this machine's server stand-in (ServerConfig).
            String target = ServerConfig.isServedLocally(host) ? HttpUrl.get(ServerConfig.getLocalServer()).host() : host;
            return InetAddress.getByName(target).isReachable(3000);
        } catch (Exception e) {
            return false;
        }
    }
}
