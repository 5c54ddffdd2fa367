/*
 * Subclass of SingletonState whose overrides mostly call the parent method and cast the result to
 * OptionsBuilder. This keeps the concrete builder type through chained calls, even though the
 * signatures return BaseOptions. A parent method that returned anything other than an
 * OptionsBuilder would surface here as a ClassCastException. lock, downsample and
 * setTransformation do not call the parent method of the same name, and mergeWith exposes the
 * parent's apply for a SingletonState argument.
 */
package com.gallavik.xdrop;

public final class OptionsBuilder extends SingletonState {
    @Override
    public final Object clone() {
        return (OptionsBuilder) super.autoCloneInternal();
    }

    @Override
    public final BaseOptions autoCloneInternal() {
        return (OptionsBuilder) super.autoCloneInternal();
    }

    @Override
    public final BaseOptions centerCrop() {
        return (OptionsBuilder) super.centerCrop();
    }

    @Override
    public final BaseOptions apply(BaseOptions options) {
        return (OptionsBuilder) super.apply(options);
    }

    @Override
    public final BaseOptions decode(Class resourceClass) {
        return (OptionsBuilder) super.decode(resourceClass);
    }

    @Override
    public final BaseOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (OptionsBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final BaseOptions downsample(DownsampleStrategy downsampleStrategy) {
        // Goes through set with DownsampleStrategy.CACHE_KEY rather than the parent's downsample.
        return (OptionsBuilder) set(DownsampleStrategy.CACHE_KEY, downsampleStrategy);
    }

    @Override
    public final BaseOptions error(int i) {
        return (OptionsBuilder) super.error(i);
    }

    @Override
    public final BaseOptions centerInside() {
        return (OptionsBuilder) super.centerInside();
    }

    @Override
    public final BaseOptions fitCenter() {
        return (OptionsBuilder) super.fitCenter();
    }

    @Override
    public final BaseOptions optionalCenterCrop() {
        return (OptionsBuilder) super.optionalCenterCrop();
    }

    @Override
    public final BaseOptions optionalCenterInside() {
        return (OptionsBuilder) super.optionalCenterInside();
    }

    @Override
    public final BaseOptions optionalFitCenter() {
        return (OptionsBuilder) super.optionalFitCenter();
    }

    @Override
    public final BaseOptions overrideSize(int width, int height) {
        return (OptionsBuilder) super.overrideSize(width, height);
    }

    @Override
    public final BaseOptions priority(Priority priority) {
        return (OptionsBuilder) super.priority(priority);
    }

    @Override
    public final BaseOptions set(OptionSpec option, Object obj) {
        return (OptionsBuilder) super.set(option, obj);
    }

    @Override
    public final BaseOptions signature(SignatureKey key) {
        return (OptionsBuilder) super.signature(key);
    }

    @Override
    public final BaseOptions skipMemoryCache(boolean z) {
        return (OptionsBuilder) super.skipMemoryCache(z);
    }

    @Override
    public final BaseOptions placeholder(int i) {
        return (OptionsBuilder) super.placeholder(i);
    }

    @Override
    public final BaseOptions lock() {
        // Sets lockedMode directly instead of calling the parent lock, and returns this with no
        // cast.
        this.lockedMode = true;
        return this;
    }

    @Override
    public final BaseOptions setTransformation(Transformation2 transformation) {
        // Routes through transformInternal with true as its second argument, instead of the parent
        // setTransformation.
        return (OptionsBuilder) transformInternal(transformation, true);
    }

    @Override
    public final BaseOptions setTransformations(Transformation2[] transformations) {
        return (OptionsBuilder) super.setTransformations(transformations);
    }

    public final OptionsBuilder mergeWith(SingletonState singletonState) {
        // Delegates to the parent apply, so merging a SingletonState behaves exactly like
        // apply(BaseOptions) with the same object.
        return (OptionsBuilder) super.apply(singletonState);
    }
}
