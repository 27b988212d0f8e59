package com.melvivan.utman.helper;

import com.bumptech.glide.module.AppGlideModule;

/**
 * 应用的Glide模块
 */
public final class AppRequestOptions extends AppGlideModule {
}
