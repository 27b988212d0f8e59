package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.melvivan.utman.helper.AppRequestOptions;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for the app's Glide module (AppRequestOptions): Glide
 * finds this class by name, applies the module and makes its request managers with
 * GeneratedRequestManagerFactory, so that Glide.with returns the app's AppRequestManager.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final AppRequestOptions appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new AppRequestOptions();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
