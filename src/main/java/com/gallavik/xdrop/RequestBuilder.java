/*
 * Collects one image load and starts it. load, transition, error and listener store their parts
 * and return this builder cast to ImageRequestBuilder. into then snapshots the options and builds
 * a SingleRequest. It stops the target's previous request, registers the new one with the request
 * manager and begins it.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.Executor;

/**
 * Builds one image load: the model, its options (inherited setters), the transition, an error
 * request and the target.
 */
public class RequestBuilder extends BaseOptions {
    public final com.bumptech.glide.Glide glide;
    public final PhotoComponent requestManager;
    public final Context context;
    public final boolean asBitmap;
    public Object model;
    /**
     * Kept apart from model so that load(null) still counts as loaded.
     */
    public boolean isModelSet;
    public TransitionOptions transitionOptions;
    public RequestBuilder errorBuilder;
    public ImageTarget requestListener;

    public RequestBuilder(com.bumptech.glide.Glide glide, PhotoComponent requestManager, boolean asBitmap, Context context) {
        this.glide = glide;
        this.requestManager = requestManager;
        this.asBitmap = asBitmap;
        this.context = context;
    }

    @Override
    public ImageRequestBuilder apply(BaseOptions options) {
        return (ImageRequestBuilder) super.apply(options);
    }

    public ImageRequestBuilder transition(TransitionOptions options) {
        this.transitionOptions = options;
        return (ImageRequestBuilder) this;
    }

    public ImageRequestBuilder load(Object model) {
        this.model = model;
        this.isModelSet = true;
        return (ImageRequestBuilder) this;
    }

    /** Started into the same target when this load fails. */
    public ImageRequestBuilder error(RequestBuilder errorBuilder) {
        this.errorBuilder = errorBuilder;
        return (ImageRequestBuilder) this;
    }

    /** A second target told about failures (the URL target passes itself). */
    public ImageRequestBuilder listener(ImageTarget listener) {
        this.requestListener = listener;
        return (ImageRequestBuilder) this;
    }

    public ImageTarget into(ImageView view) {
        // Only the main thread may bind to a view; any other thread gets IllegalArgumentException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
        return into(new ImageViewTarget(view), this, CallbackExecutors.DEFAULT);
    }

    public ImageTarget into(ImageTarget target, BaseOptions options, Executor callbackExecutor) {
        if (!isModelSet) {
            throw new IllegalArgumentException("You must call #load() before calling #into()");
        }
        // If options is this builder, its clone is used. Otherwise that clone is dropped and a
        // clone of this builder with options applied on top is used instead.
        BaseOptions snapshot = (BaseOptions) options.clone();
        if (options != this) {
            snapshot = ((BaseOptions) clone()).apply(options);
        }
        SingleRequest request = new SingleRequest(glide, context, model, snapshot, asBitmap, transitionOptions,
                target, requestListener, errorBuilder, callbackExecutor);
        // The target's earlier request is stopped before the new one replaces it: a SingleRequest
        // by cancel, any other Request by clear.
        Request previous = target.getRequest();
        if (previous instanceof SingleRequest) {
            ((SingleRequest) previous).cancel();
        } else if (previous != null) {
            previous.clear();
        }
        target.setRequest(request);
        // Tracked before begin, so the manager already holds the request when loading starts.
        requestManager.track(target, request);
        request.begin();
        return target;
    }

    /** Runs this builder's load into target (used for the error request of a failed load). */
    void startInto(ImageTarget target, Executor callbackExecutor) {
        // Passing this as options makes the snapshot a clone of this builder alone.
        into(target, this, callbackExecutor);
    }
}
