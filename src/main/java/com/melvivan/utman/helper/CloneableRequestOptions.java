/*
 * A RequestOptions whose setters return CloneableRequestOptions, so a chain such as new
 * CloneableRequestOptions().apply(o).transform(t) stays typed. Each override only casts the
 * superclass result. The casts rely on the superclass returning this object or a copy made by
 * clone(), which keeps this runtime class. The class and every override are final, so no subclass
 * can change what they return. AppRequestManager stores options in this type, and
 * AppRequestBuilder builds transforms through it.
 */
package com.melvivan.utman.helper;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 返回自身类型的RequestOptions，便于链式调用
 */
public final class CloneableRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public final CloneableRequestOptions clone() {
        // The covariant return type lets callers clone without casting.
        return (CloneableRequestOptions) super.clone();
    }

    @Override
    public final CloneableRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (CloneableRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final CloneableRequestOptions override(int width, int height) {
        return (CloneableRequestOptions) super.override(width, height);
    }

    @Override
    public final CloneableRequestOptions downsample(DownsampleStrategy strategy) {
        return (CloneableRequestOptions) super.downsample(strategy);
    }

    @Override
    public final <T> CloneableRequestOptions set(Option<T> option, T value) {
        return (CloneableRequestOptions) super.set(option, value);
    }

    /**
     * Called by AppRequestBuilder.applyBitmapTransform on options that already are, or were just
     * converted to, this type.
     */
    @Override
    public final CloneableRequestOptions transform(Transformation<Bitmap> transformation) {
        return (CloneableRequestOptions) super.transform(transformation);
    }

    /**
     * Merges the given options into this one. AppRequestManager.setRequestOptions and
     * AppRequestBuilder.applyBitmapTransform call it on a fresh instance to convert plain
     * RequestOptions into this type.
     */
    @Override
    public final CloneableRequestOptions apply(RequestOptions options) {
        return (CloneableRequestOptions) super.apply(options);
    }

    @Override
    public final CloneableRequestOptions priority(Priority priority) {
        return (CloneableRequestOptions) super.priority(priority);
    }

    @Override
    public final CloneableRequestOptions skipMemoryCache(boolean flag) {
        return (CloneableRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public final CloneableRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (CloneableRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final CloneableRequestOptions signature(Key signature) {
        return (CloneableRequestOptions) super.signature(signature);
    }

    @Override
    public final CloneableRequestOptions decode(Class<?> resourceClass) {
        return (CloneableRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final CloneableRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (CloneableRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public final CloneableRequestOptions centerCrop() {
        return (CloneableRequestOptions) super.centerCrop();
    }

    @Override
    public final CloneableRequestOptions fitCenter() {
        return (CloneableRequestOptions) super.fitCenter();
    }

    @Override
    public final CloneableRequestOptions centerInside() {
        return (CloneableRequestOptions) super.centerInside();
    }

    @Override
    public final CloneableRequestOptions circleCrop() {
        return (CloneableRequestOptions) super.circleCrop();
    }

    @Override
    public final CloneableRequestOptions dontAnimate() {
        return (CloneableRequestOptions) super.dontAnimate();
    }
}
