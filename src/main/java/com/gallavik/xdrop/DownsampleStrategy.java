package com.gallavik.xdrop;

/**
 * A set of predefined options for sub-sampling and potentially scaling images during decoding.
 */
public final class DownsampleStrategy {

  /** Scales images to fit within the given width and height, keeping the aspect ratio. */
  public static final DownsampleStrategy FIT = new DownsampleStrategy(2);

  /** Like {@link #FIT}, but never scales images up. */
  public static final DownsampleStrategy INSIDE = new DownsampleStrategy(0);

  /**
   * Scales images so that both dimensions of the image will be greater than or equal to the given
   * width and height.
   */
  public static final DownsampleStrategy OUTSIDE = new DownsampleStrategy(1);

  /** Does not downsample images at all. */
  public static final DownsampleStrategy NONE = new DownsampleStrategy(3);

  public static final DownsampleStrategy DEFAULT = OUTSIDE;
  /**
   * Cache key defaults to OUTSIDE.
   */
  public static final OptionSpec CACHE_KEY =
      new OptionSpec(
          "com.bumptech.glide.load.resource.bitmap.Downsampler.DownsampleStrategy",
          DEFAULT, (keyBytes, value, digest) -> { /* a memory-only option: not in disk cache keys */ });
  public static final boolean FLOAT_SCALE =
      true;

  /**
   * Mode numbers: 2 is FIT, 0 INSIDE, 1 OUTSIDE, 3 NONE.
   */
  public final int mode;

    public DownsampleStrategy(int mode) {
        this.mode = mode;
    }

  public final int getSampleSize(int sourceWidth, int sourceHeight, int outWidth,
      int outHeight) {
    switch (mode) {
      case 2:
        return FLOAT_SCALE ? 2 : 1;
      case 0:
        float inScaleFactor = getScaleFactor(sourceWidth, sourceHeight, outWidth, outHeight);
        return inScaleFactor == 1.f
            ? 2
            : FIT.getSampleSize(sourceWidth, sourceHeight, outWidth, outHeight);
      case 1:
        return 2;
      default:
        return 2;
    }
  }

  public final float getScaleFactor(int sourceWidth, int sourceHeight, int outWidth, int outHeight) {
    switch (mode) {
      case 2: {
        if (FLOAT_SCALE) {
          // Exact ratio of the tighter side. Example: 400x300 into 200x200 gives min(0.5, 0.667) =
          // 0.5.
          return Math.min((float) outWidth / sourceWidth, (float) outHeight / sourceHeight);
        } else {
          // Power-of-two scale. Example: 1000 into 300 gives 3, highestOneBit 2, so 0.5.
          int powerForIntSizing =
              Math.max(
                  sourceHeight / outHeight,
                  sourceWidth / outWidth);
          return powerForIntSizing == 0 ? 1.f : 1.f / Integer.highestOneBit(powerForIntSizing);
        }
      }
      case 0:
        // Capped at 1 so INSIDE never enlarges. Example: 100x100 into 200x200 gives 2.0 from FIT
        // but 1.0 here.
        return Math.min(1f, FIT.getScaleFactor(sourceWidth, sourceHeight, outWidth, outHeight));
      case 1:
        // Larger ratio, so both sides end at or above the target. Example: 400x300 into 200x200
        // gives 0.667, so 267x200.
        return Math.max((float) outWidth / sourceWidth, (float) outHeight / sourceHeight);
      default:
        return 1f;
    }
  }
}
