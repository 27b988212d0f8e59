/*
 * A Glide RequestManager that hands out AppRequestBuilder instead of the stock builder and keeps
 * its options as CloneableRequestOptions. GlideHelper casts Glide.with results to this type. The
 * typed overrides here only narrow return types, so callers get AppRequestBuilder without casting.
 */
package com.melvivan.utman.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle,
                      RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Every builder created here is an AppRequestBuilder. The casts in asBitmap, asGif, asDrawable and load succeed
     * only if the superclass builds them through as().
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(
            Class<ResourceType> clazz) {
        // Each builder receives this manager, so the requests it starts belong to this manager.
        return new AppRequestBuilder<>(glide, this,
                clazz, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<GifDrawable> asGif() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public AppRequestBuilder<Drawable> load(Drawable drawable) {
        return (AppRequestBuilder<Drawable>) super.load(drawable);
    }

    @Override
    public AppRequestBuilder<Drawable> load(
            Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    /**
     * 有设置过需要设置成CloneableRequestOptions，封装类中有新的方法
     *
     * @param requestOptions requestOptions
     */
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // A plain RequestOptions carrying centerCrop is copied into a new CloneableRequestOptions
        // through apply, so centerCrop survives while the stored type changes. An instance that
        // already is CloneableRequestOptions is stored without copying. This keeps options of the
        // type that AppRequestBuilder.applyBitmapTransform checks for.
        if (requestOptions instanceof CloneableRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new CloneableRequestOptions().apply(requestOptions));
        }
    }
}
