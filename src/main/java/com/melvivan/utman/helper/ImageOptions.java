package com.melvivan.utman.helper;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options the game icons are loaded with.
 */
public class ImageOptions extends RequestOptions {

    public ImageOptions() {
    }
}
