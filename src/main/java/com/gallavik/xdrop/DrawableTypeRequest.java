package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The request builder of the app's own request manager: decodes to the given type (Bitmap or a
 * drawable) and starts from the manager's default options.
 */
public class DrawableTypeRequest extends ImageRequestBuilder {
    public final Class resourceType;

    public DrawableTypeRequest(com.bumptech.glide.Glide glide, PhotoComponent requestManager, Class resourceType, Context context) {
        super(glide, requestManager, resourceType == Bitmap.class, context);
        this.resourceType = resourceType;
        if (requestManager.defaultOptions != null) {
            apply(requestManager.defaultOptions);
        }
    }
}
