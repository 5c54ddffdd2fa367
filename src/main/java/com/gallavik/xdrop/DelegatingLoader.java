package com.gallavik.xdrop;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.net.URL;

/**
 * Rewrites the model and hands it to the wrapped loader. Type 0 takes a String (a path or a URI)
 * and passes a Uri on; type 1 takes a java.net.URL and passes a GlideUrl on.
 */
public final class DelegatingLoader implements ModelLoader {
    public final ModelLoader delegate;
    public final int type;

    public DelegatingLoader(ModelLoader delegate, int type) {
        this.delegate = delegate;
        this.type = type;
    }

    /** A Uri for the text: absolute paths and scheme-less text are files. */
    public static Uri parseUri(String model) {
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        if (model.charAt(0) == '/') {
            return Uri.fromFile(new File(model));
        }
        Uri uri = Uri.parse(model);
        return uri.getScheme() == null ? Uri.fromFile(new File(model)) : uri;
    }

    @Override
    public CacheKeyBundle buildLoadData(Object model, int width, int height, Options options) {
        if (type == 1) {
            return delegate.buildLoadData(new GlideUrl((URL) model), width, height, options);
        }
        Uri uri = parseUri((String) model);
        if (uri == null || !delegate.handles(uri)) {
            return null;
        }
        return delegate.buildLoadData(uri, width, height, options);
    }

    @Override
    public boolean handles(Object model) {
        return type == 1 ? model instanceof URL : model instanceof String;
    }
}
