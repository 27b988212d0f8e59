/*
 * A Glide RequestBuilder whose chaining methods return AppRequestBuilder, so app code can call
 * applyBitmapTransform anywhere in a chain. Builders are created by AppRequestManager.as(). Every
 * override only casts the superclass result. The casts rely on those methods returning this
 * builder or, for clone(), a copy of the same runtime class.
 */
package com.melvivan.utman.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only classes in this package, such as AppRequestManager, create
     * builders.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * If getMutableOptions() is not yet a CloneableRequestOptions, a new one is built with
     * apply(requestOptions) first, so earlier settings survive the transformation. The result
     * replaces requestOptions, and this builder is
     * returned for chaining.
     */
    public AppRequestBuilder<TranscodeType> applyBitmapTransform(Transformation<Bitmap> transformation) {
        // Both branches leave requestOptions a CloneableRequestOptions, so later calls on this
        // builder take the first branch.
        if (getMutableOptions() instanceof CloneableRequestOptions) {
            requestOptions = ((CloneableRequestOptions) getMutableOptions()).transform(transformation);
        } else {
            requestOptions = new CloneableRequestOptions().apply(requestOptions).transform(transformation);
        }
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // The cast holds only while the superclass clone keeps the runtime class, as Object.clone
        // does.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }
}
