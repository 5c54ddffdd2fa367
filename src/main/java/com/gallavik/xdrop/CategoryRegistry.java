package com.gallavik.xdrop;

import java.util.HashMap;

/**
 * The device content loaders by content type, registered once by ActionHandler.initCategories
 * (APP and APK share one loader).
 */
public final class CategoryRegistry {
    public static final HashMap<ContentType, ApkUriProvider> loaders = new HashMap<ContentType, ApkUriProvider>();

    private CategoryRegistry() {
    }
}
