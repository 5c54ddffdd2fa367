/*
 * Builds image request options by chained setters. Each setter goes through self(), which hands
 * back this set or, once lock() has run, an unlocked copy, so a shared locked set keeps its values
 * and the caller must use the returned set. clone() makes that copy with its own transformation
 * map and option values. apply() merges another set's values into the result, and the crop and fit
 * helpers pair a downsample option with one transformation.
 */
package com.gallavik.xdrop;

import java.util.LinkedHashMap;

/**
 * Chained request options. Each setter changes this set and returns it; a locked set is copied
 * first, so shared option sets never change.
 */
public class BaseOptions extends BaseRequestOptions {

    /**
     * Decides which set a setter writes to. A locked set is never written; each setter on it gets
     * a fresh copy, so two setters called on the same locked set give two separate copies.
     */
    private BaseOptions self() {
        if (lockedMode) {
            return autoCloneInternal();
        }
        return this;
    }

    /**
     * Copies the map and option values rather than sharing them, so later setters on the copy
     * never reach the source set. The Transformation2 objects themselves stay shared. The copy is
     * unlocked, so setters chained on it edit it in place.
     */
    @Override
    public Object clone() {
        try {
            BaseOptions copy = (BaseOptions) super.clone();
            copy.transformations = new LinkedHashMap(transformations);
            copy.options = new Options();
            copy.options.values.putAll(options.values);
            copy.lockedMode = false;
            copy.isAutoCloneEnabled = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public BaseOptions autoCloneInternal() {
        return (BaseOptions) clone();
    }

    /** Copies every option that other sets away from its default into this set. */
    public BaseOptions apply(BaseOptions other) {
        BaseOptions o = self();
        if (other.priority != Priority.NORMAL) {
            o.priority = other.priority;
        }
        if (other.diskCacheStrategy != DiskCacheStrategy.AUTOMATIC) {
            o.diskCacheStrategy = other.diskCacheStrategy;
        }
        if (other.placeholderId != 0) {
            o.placeholderId = other.placeholderId;
        }
        if (other.errorId != 0) {
            o.errorId = other.errorId;
        }
        if (other.signature != null) {
            o.signature = other.signature;
        }
        // Replaces the transformations as a whole instead of merging them, and takes other's
        // required flag along with them.
        if (!other.transformations.isEmpty()) {
            o.transformations = new LinkedHashMap(other.transformations);
            o.isTransformationRequired = other.isTransformationRequired;
        }
        // Can only turn memory-cache skipping on; a false in other never clears it here.
        if (other.skipMemoryCache) {
            o.skipMemoryCache = true;
        }
        // Copies the size only when both sides are positive, so 0 x 300 leaves the current size as
        // it is.
        if (other.overrideWidth > 0 && other.overrideHeight > 0) {
            o.overrideWidth = other.overrideWidth;
            o.overrideHeight = other.overrideHeight;
        }
        if (other.timeoutMs != 2500) {
            o.timeoutMs = other.timeoutMs;
        }
        if (other.decodeClass != null) {
            o.decodeClass = other.decodeClass;
        }
        // On a key both sets hold, other's value wins.
        o.options.values.putAll(other.options.values);
        return o;
    }

    public BaseOptions placeholder(int resId) {
        BaseOptions o = self();
        o.placeholderId = resId;
        return o;
    }

    public BaseOptions error(int resId) {
        BaseOptions o = self();
        o.errorId = resId;
        return o;
    }

    public BaseOptions priority(Priority priority) {
        BaseOptions o = self();
        o.priority = priority;
        return o;
    }

    @Override
    public BaseOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        BaseOptions o = self();
        o.diskCacheStrategy = strategy;
        return o;
    }

    public BaseOptions signature(SignatureKey key) {
        BaseOptions o = self();
        o.signature = key;
        return o;
    }

    public BaseOptions skipMemoryCache(boolean skip) {
        BaseOptions o = self();
        o.skipMemoryCache = skip;
        return o;
    }

    public BaseOptions overrideSize(int width, int height) {
        BaseOptions o = self();
        o.overrideWidth = width;
        o.overrideHeight = height;
        return o;
    }

    /** Read timeout for remote sources, in milliseconds. */
    public BaseOptions timeout(int ms) {
        BaseOptions o = self();
        o.timeoutMs = ms;
        return o;
    }

    public BaseOptions decode(Class resourceClass) {
        BaseOptions o = self();
        o.decodeClass = resourceClass;
        return o;
    }

    /** Replaces the transformations with the given ones, applied in order. */
    public BaseOptions transform(Transformation2... transformations) {
        return setTransformations(transformations);
    }

    public BaseOptions transform(Transformation2 transformation, boolean isRequired) {
        return transformInternal(transformation, isRequired);
    }

    public BaseOptions setTransformation(Transformation2 transformation) {
        return transformInternal(transformation, true);
    }

    public BaseOptions setTransformations(Transformation2[] transformations) {
        BaseOptions o = self();
        o.transformations = new LinkedHashMap();
        for (Transformation2 t : transformations) {
            o.transformations.put(t, Boolean.TRUE);
        }
        o.isTransformationRequired = true;
        return o;
    }

    /**
     * Drops any earlier transformations and keeps only this one. Only the isRequired flag differs
     * between the plain and the optional crop and fit helpers.
     */
    public BaseOptions transformInternal(Transformation2 transformation, boolean isRequired) {
        BaseOptions o = self();
        o.transformations = new LinkedHashMap();
        o.transformations.put(transformation, Boolean.TRUE);
        o.isTransformationRequired = isRequired;
        return o;
    }

    public BaseOptions centerCrop() {
        return transformInternal(new CropTransformation(), true);
    }

    public BaseOptions optionalCenterCrop() {
        return transformInternal(new CropTransformation(), false);
    }

    /** Stores value under option in this set's options. */
    public BaseOptions set(OptionSpec option, Object value) {
        BaseOptions o = self();
        o.options.values.put(option, value);
        return o;
    }

    public BaseOptions downsample(DownsampleStrategy strategy) {
        return set(DownsampleStrategy.CACHE_KEY, strategy);
    }

    /** Scales to fit inside the target size, enlarging small images too. */
    public BaseOptions fitCenter() {
        // On a locked set, downsample() already returns an unlocked copy, so the
        // transformInternal() that follows edits that copy and only one copy is made.
        return downsample(DownsampleStrategy.FIT).transformInternal(new FitTransformation(true), true);
    }

    public BaseOptions optionalFitCenter() {
        return downsample(DownsampleStrategy.FIT).transformInternal(new FitTransformation(true), false);
    }

    /** Scales down to fit inside the target size; images that already fit stay as they are. */
    public BaseOptions centerInside() {
        return downsample(DownsampleStrategy.INSIDE).transformInternal(new FitTransformation(false), true);
    }

    public BaseOptions optionalCenterInside() {
        return downsample(DownsampleStrategy.INSIDE).transformInternal(new FitTransformation(false), false);
    }

    /**
     * Locks this set in place without copying it. From here on, every setter returns a copy.
     */
    public BaseOptions lock() {
        lockedMode = true;
        return this;
    }

    /** This option set itself for further setters (a copy when this one is locked). */
    public BaseOptions instance() {
        return self();
    }

    /** Whether the result may be kept in the memory cache. */
    public BaseOptions memoryCacheable(boolean cacheable) {
        return skipMemoryCache(!cacheable);
    }

    public BaseOptions override(int width, int height) {
        return overrideSize(width, height);
    }
}
