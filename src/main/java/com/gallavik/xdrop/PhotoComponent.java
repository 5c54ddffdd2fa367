package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Starts image loads for one context and keeps its running requests, so they can be cleared.
 * The one-letter methods are the load calls under their short names: m resource id, n any model,
 * o string (path, URI, URL), p bytes, j bitmap builder.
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

    public ImageRequestBuilder asDrawable() {
        return new ImageRequestBuilder(glide, this, false, context);
    }

    public ImageRequestBuilder asBitmap() {
        return new ImageRequestBuilder(glide, this, true, context);
    }

    public ImageRequestBuilder load(Object model) {
        return asDrawable().load(model);
    }

    public final ImageRequestBuilder j() {
        return asBitmap();
    }

    public final ImageRequestBuilder m(int resId) {
        return load(Integer.valueOf(resId));
    }

    public final ImageRequestBuilder n(Object model) {
        return load(model);
    }

    public final ImageRequestBuilder o(String source) {
        return load(source);
    }

    public final ImageRequestBuilder p(byte[] bytes) {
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
