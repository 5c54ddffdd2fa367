package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Starts image loads for one context and keeps its running requests, so they can be cleared.
 */
public class PhotoComponent implements RequestManager, LifecycleObserver {
    public final com.bumptech.glide.Glide glide;
    public final Context context;
    public final ResultListener lifecycle;
    public final RequestManager treeNode;
    private final Set<ImageTarget> targets = Collections.newSetFromMap(new WeakHashMap<ImageTarget, Boolean>());

    public PhotoComponent(com.bumptech.glide.Glide glide, ResultListener lifecycle, RequestManager treeNode, Context context) {
        this.glide = glide;
        this.lifecycle = lifecycle;
        this.treeNode = treeNode;
        this.context = context;
    }

    /** Options every builder of this manager starts from (setOptions); null for none. */
    public SingletonState defaultOptions;

    public ImageRequestBuilder asDrawable() {
        return asType(Drawable.class);
    }

    public ImageRequestBuilder asBitmap() {
        return asType(Bitmap.class);
    }

    /** A builder decoding to type (Bitmap or a drawable), starting from the default options. */
    public ImageRequestBuilder asType(Class type) {
        ImageRequestBuilder builder = new ImageRequestBuilder(glide, this, type == Bitmap.class, context);
        return defaultOptions != null ? builder.apply(defaultOptions) : builder;
    }

    /** A new drawable builder with this manager's default options. */
    @Override
    public ImageRequestBuilder clone() {
        return asDrawable();
    }

    /** Replaces the default options with a copy of options. */
    public void setOptions(SingletonState options) {
        this.defaultOptions = (SingletonState) options.clone();
    }

    public ImageRequestBuilder loadInteger(Integer resourceId) {
        return load(resourceId);
    }

    public ImageRequestBuilder loadString(String source) {
        return load(source);
    }

    public ImageRequestBuilder load(Object model) {
        return asDrawable().load(model);
    }

    public ImageRequestBuilder loadBytes(byte[] bytes) {
        ImageRequestBuilder builder = load(bytes);
        // Bytes have no stable identity: keep them off the disk cache unless a signature says
        // otherwise.
        if (builder.signature == null) {
            builder.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return builder;
    }

    synchronized void track(ImageTarget target, Request request) {
        targets.add(target);
    }

    /** Cancels the target's load and shows its placeholder. */
    public void clear(ImageTarget target) {
        if (target == null) {
            return;
        }
        Request request = target.getRequest();
        if (request != null) {
            request.clear();
        }
        synchronized (this) {
            targets.remove(target);
        }
    }

    public void clear(View view) {
        clear(new ImageViewTarget(view));
    }

    @Override
    public synchronized void onStart() {
        for (Object t : CollectionUtils.snapshot(targets)) {
            ((ImageTarget) t).onStart();
        }
    }

    @Override
    public synchronized void onStop() {
        for (Object t : CollectionUtils.snapshot(targets)) {
            ((ImageTarget) t).onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (Object t : CollectionUtils.snapshot(targets)) {
            clear((ImageTarget) t);
        }
    }
}
