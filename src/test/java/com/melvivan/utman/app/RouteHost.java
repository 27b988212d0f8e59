package com.melvivan.utman.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The host's part of ARouter's start: on a device ARouter lists its route classes from the APK's
 * dex files, which Robolectric has none of. This lists them from the JVM class path instead,
 * hands them to ARouter through the cache it reads when the app version is unchanged, and starts
 * ARouter again on the current application.
 */
public final class RouteHost {

    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    private RouteHost() {
    }

    public static void install(Application app) throws Exception {
        Set<String> routeClasses = listRouteClasses();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        SharedPreferences sp = app.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE);
        sp.edit()
                .putStringSet("ROUTER_MAP", routeClasses)
                .putString("LAST_VERSION_NAME", info.versionName)
                .putInt("LAST_VERSION_CODE", info.versionCode)
                .commit();
        // ARouter starts once per process; the application of an earlier test is gone.
        Field hasInit = ARouter.class.getDeclaredField("hasInit");
        hasInit.setAccessible(true);
        hasInit.setBoolean(null, false);
        ARouter.init(app);
    }

    /**
     * The root, provider and interceptor classes that ARouter's processor wrote, as found on the
     * class path.
     */
    static Set<String> listRouteClasses() throws IOException {
        Set<String> names = new HashSet<>();
        Enumeration<URL> dirs = RouteHost.class.getClassLoader().getResources(ROUTES);
        while (dirs.hasMoreElements()) {
            URL url = dirs.nextElement();
            if ("file".equals(url.getProtocol())) {
                String[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).list();
                if (files != null) {
                    for (String file : files) {
                        add(names, file);
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(ROUTES + "/") && name.indexOf('/', ROUTES.length() + 1) < 0) {
                            add(names, name.substring(ROUTES.length() + 1));
                        }
                    }
                }
            }
        }
        return names;
    }

    private static void add(Set<String> names, String file) {
        if (!file.endsWith(".class")) {
            return;
        }
        String simple = file.substring(0, file.length() - ".class".length());
        if (simple.startsWith("ARouter$$Root$$") || simple.startsWith("ARouter$$Providers$$")
                || simple.startsWith("ARouter$$Interceptors$$")) {
            names.add(ROUTES.replace('/', '.') + "." + simple);
        }
    }
}
