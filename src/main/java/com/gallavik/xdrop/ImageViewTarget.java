/*
 * Shows load results in the view, which is cast to ImageView, and starts any resource that is
 * Animatable. getSize reports a size at once when both sides are known. When the view has no
 * parent and is not attached, it falls back to the screen size. Otherwise it queues the callback
 * behind one pre-draw listener, and checkSize drains the queue once at least one side is known.
 * Starting or clearing a load stops the current animation first, and clearing also drops the
 * pending size listener.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Shows load results in an ImageView. The view's current request is remembered per view, so a
 * new load into a recycled row cancels the old one. The size is the view's laid-out size; before
 * layout it is read once the view is about to draw.
 */
public class ImageViewTarget implements ImageTarget, TransitionViewAdapter {
    /**
     * Static and weakly keyed by view, so every target built for the same view finds the same
     * request, and an entry disappears once its view is garbage collected.
     */
    private static final WeakHashMap<View, Request> REQUESTS = new WeakHashMap<>();

    public final View view;
    /**
     * Requests waiting for layout; checkSize answers and clears them all together, and
     * removeCallback drops one that no longer waits.
     */
    private final ArrayList<SizeReadyCallback> sizeCallbacks = new ArrayList<>();
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private Animatable animatable;

    public ImageViewTarget(View view) {
        if (view == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.view = view;
    }

    public void setDrawable(Drawable drawable) {
        ((ImageView) view).setImageDrawable(drawable);
    }

    private void setResource(Object resource) {
        if (resource instanceof Bitmap) {
            ((ImageView) view).setImageBitmap((Bitmap) resource);
        } else {
            setDrawable((Drawable) resource);
        }
    }

    @Override
    public void onResourceReady(Object resource, Reader transition) {
        // The transition gets the first try; the resource is set directly only when there is no
        // transition or it returns false.
        if (transition == null || !transition.transition(resource, this)) {
            setResource(resource);
        }
        // Replaced on every result, so onStart and onStop always act on the latest animation, and
        // a non-animated result leaves none.
        if (resource instanceof Animatable) {
            animatable = (Animatable) resource;
            animatable.start();
        } else {
            animatable = null;
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (errorDrawable != null) {
            setDrawable(errorDrawable);
        }
    }

    @Override
    public void onLoadStarted(Drawable loadingPlaceholder) {
        stopAnimation();
        setDrawable(loadingPlaceholder);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        stopAnimation();
        removePreDrawListener();
        setDrawable(placeholder);
    }

    private void stopAnimation() {
        if (animatable != null) {
            animatable.stop();
            animatable = null;
        }
    }

    /** Reports the size to callback (the waiting SingleRequest) now or after the next layout. */
    @Override
    public void getSize(SizeReadyCallback callback) {
        // The measured size wins over the layout params; see targetDimen for how each side is
        // chosen.
        int w = targetDimen(view.getWidth(), view.getLayoutParams() != null ? view.getLayoutParams().width : 0);
        int h = targetDimen(view.getHeight(), view.getLayoutParams() != null ? view.getLayoutParams().height : 0);
        if (w > 0 && h > 0) {
            ((SingleRequest) callback).onSizeReady(w, h);
            return;
        }
        // A side that is already known is kept; only the missing one takes the screen size, never
        // below 1.
        if (!view.isAttachedToWindow() && view.getParent() == null) {
            // Nothing will lay this view out: fall back to the screen size.
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            ((SingleRequest) callback).onSizeReady(w > 0 ? w : Math.max(1, dm.widthPixels), h > 0 ? h : Math.max(1, dm.heightPixels));
            return;
        }
        // The contains check stops a callback from being answered twice when getSize is called
        // again before layout.
        if (!sizeCallbacks.contains(callback)) {
            sizeCallbacks.add(callback);
        }
        if (preDrawListener == null) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    checkSize();
                    // Returning true lets the frame draw as usual.
                    return true;
                }
            };
            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    private void checkSize() {
        int w = targetDimen(view.getWidth(), view.getLayoutParams() != null ? view.getLayoutParams().width : 0);
        int h = targetDimen(view.getHeight(), view.getLayoutParams() != null ? view.getLayoutParams().height : 0);
        // Nothing is known yet, so the listener stays and the callbacks stay queued for the next
        // frame.
        if (w <= 0 && h <= 0) {
            return;
        }
        // Example: a width of 300 and an unknown height on a 1080x2400 screen give 300x2400.
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            w = w > 0 ? w : dm.widthPixels;
            h = h > 0 ? h : dm.heightPixels;
        }
        // The loop runs over a copy, and the list is cleared first, so changes made to
        // sizeCallbacks during a callback do not disturb the loop.
        ArrayList<SizeReadyCallback> callbacks = new ArrayList<>(sizeCallbacks);
        sizeCallbacks.clear();
        removePreDrawListener();
        for (SizeReadyCallback cb : callbacks) {
            ((SingleRequest) cb).onSizeReady(w, h);
        }
    }

    private void removePreDrawListener() {
        if (preDrawListener != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            // A dead observer must not be used, and the listener field is cleared either way so
            // the next getSize registers on the current observer.
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(preDrawListener);
            }
            preDrawListener = null;
        }
    }

    /**
     * Example: a measured 0 with params of 150 gives 150; WRAP_CONTENT after layout gives the
     * larger screen side; MATCH_PARENT before layout gives 0, so the caller waits.
     */
    private int targetDimen(int viewSize, int paramSize) {
        int padding = 0;
        if (viewSize > 0) {
            return viewSize;
        }
        if (paramSize > 0) {
            return paramSize;
        }
        if (paramSize == ViewGroup.LayoutParams.WRAP_CONTENT && view.isLaidOut()) {
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            return Math.max(dm.widthPixels, dm.heightPixels) - padding;
        }
        return 0;
    }

    @Override
    public void removeCallback(SizeReadyCallback callback) {
        sizeCallbacks.remove(callback);
    }

    @Override
    public Request getRequest() {
        // Null when no request is stored for this view.
        return REQUESTS.get(view);
    }

    @Override
    public void setRequest(Request request) {
        if (request == null) {
            REQUESTS.remove(view);
        } else {
            REQUESTS.put(view, request);
        }
    }

    @Override
    public void onStart() {
        if (animatable != null) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        // The animatable is kept rather than cleared, so onStart can resume it.
        if (animatable != null) {
            animatable.stop();
        }
    }

    @Override
    public void onDestroy() {
    }
}
