package com.gallavik.xdrop;

import android.content.Context;

/**
 * The transformation that changes nothing: the resource comes back as it is. Its cache key is
 * its class name, so every identity transform counts as the same one.
 */
public final class IdentityTransform implements Transformation2 {
    public static final IdentityTransform INSTANCE = new IdentityTransform();

    private IdentityTransform() {
    }

    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IdentityTransform;
    }

    @Override
    public int hashCode() {
        return IdentityTransform.class.hashCode();
    }
}
