/*
 * Static entry points that return Glide.with(...) cast to AppRequestManager, giving callers
 * AppRequestBuilder chains. The casts only succeed if Glide is set up to create AppRequestManager
 * instances; otherwise each call throws ClassCastException.
 */
package com.melvivan.utman.helper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

/***
 * glide辅助类
 */
public final class GlideHelper {

    public static AppRequestManager withContext(Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    public static AppRequestManager withActivity(FragmentActivity fragmentActivity) {
        return (AppRequestManager) Glide.with(fragmentActivity);
    }

    public static AppRequestManager withView(View view) {
        return (AppRequestManager) Glide.with(view);
    }
}
