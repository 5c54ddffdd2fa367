package com.gallavik.xdrop;

import android.content.Context;

/**
 * The request builder every manager call hands out.
 */
public class ImageRequestBuilder extends RequestBuilder {
    public ImageRequestBuilder(com.bumptech.glide.Glide glide, PhotoComponent requestManager, boolean asBitmap, Context context) {
        super(glide, requestManager, asBitmap, context);
    }
}
