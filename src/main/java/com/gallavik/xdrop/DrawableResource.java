/*
 * Wraps one Drawable as a sized, releasable resource, with the type code choosing the handling. 0
 * treats it as a GifDrawableHolder, 1 as a generic drawable, and any other value as a
 * pl.droidsonroids.gif.c. initialize readies a bitmap for drawing, getCount estimates the byte
 * size, release hands the GIF frames and buffers back to their pools, and get gives out a new
 * drawable when the drawable has a constant state.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableResource implements Resource, Initializable {
    public final Drawable drawable;
    public final int type;

    public DrawableResource(Drawable drawable, int type) {
        this.type = type;
        PreferenceStore.checkNotNull(drawable, "Argument must not be null");
        this.drawable = drawable;
    }

    @Override
    public void initialize() {
        // Type 0 goes straight to the GIF first frame and type 2 uses the drawable's b() bitmap.
        // All other types, 1 included, go through prepareBitmap, which checks the drawable's class
        // first.
        switch (type) {
            case 0:
                ((GifDrawableHolder) drawable).state.frameLoader.firstFrame.prepareToDraw();
                break;
            case 2:
                ((pl.droidsonroids.gif.c) drawable).b().prepareToDraw();
                break;
            default:
                prepareBitmap();
                break;
        }
    }

    @Override
    public final void release() {
        switch (type) {
            case 0:
                // Playback is stopped and the holder marked recycled before the frame loader is
                // taken apart.
                GifDrawableHolder gifDrawableHolder = (GifDrawableHolder) this.drawable;
                gifDrawableHolder.stop();
                gifDrawableHolder.isRecycled = true;
                GifFrameLoader gifFrameLoader = gifDrawableHolder.state.frameLoader;
                gifFrameLoader.callbacks.clear();
                if (gifFrameLoader.firstFrame != null) {
                    // The first frame returns to the bitmap pool and is nulled, so a second
                    // release does not put the same bitmap back again.
                    gifFrameLoader.bitmapPool.put(gifFrameLoader.firstFrame);
                    gifFrameLoader.firstFrame = null;
                }
                gifFrameLoader.isRunning = false;
                if (gifFrameLoader.currentFrame != null) {
                    // The current, next and pending frame targets are each cleared through the
                    // request manager and their fields nulled.
                    gifFrameLoader.requestManager.clear(gifFrameLoader.currentFrame);
                    gifFrameLoader.currentFrame = null;
                }
                if (gifFrameLoader.nextFrame != null) {
                    gifFrameLoader.requestManager.clear(gifFrameLoader.nextFrame);
                    gifFrameLoader.nextFrame = null;
                }
                if (gifFrameLoader.pendingFrame != null) {
                    gifFrameLoader.requestManager.clear(gifFrameLoader.pendingFrame);
                    gifFrameLoader.pendingFrame = null;
                }
                GifFrameDecoder gifGlideBitmap = gifFrameLoader.gifState;
                gifGlideBitmap.header = null;
                ProviderHolder provider = gifGlideBitmap.bitmapProvider;
                // The block, pixels and workBuffer arrays go back to the byte pool only when the
                // provider has one; the previous image is always put into the bitmap pool.
                if (gifGlideBitmap.block != null) {
                    BytePool arrayPool = (BytePool) provider.arrayPool;
                    if (arrayPool != null) {
                        arrayPool.put(gifGlideBitmap.block);
                    }
                }
                if (gifGlideBitmap.pixels != null) {
                    BytePool arrayPool = (BytePool) provider.arrayPool;
                    if (arrayPool != null) {
                        arrayPool.put(gifGlideBitmap.pixels);
                    }
                }
                if (gifGlideBitmap.previousImage != null) {
                    ((BitmapPool) provider.bitmapPool).put(gifGlideBitmap.previousImage);
                }
                gifGlideBitmap.previousImage = null;
                gifGlideBitmap.rawData = null;
                gifGlideBitmap.frameData = null;
                if (gifGlideBitmap.workBuffer != null) {
                    BytePool arrayPool = (BytePool) provider.arrayPool;
                    if (arrayPool != null) {
                        arrayPool.put(gifGlideBitmap.workBuffer);
                    }
                }
                gifFrameLoader.isDestroyed = true;
                return;
            // A plain drawable holds no pooled frames or buffers, so there is nothing to release.
            case 1:
                return;
            default:
                Drawable drawable = this.drawable;
                ((pl.droidsonroids.gif.c) drawable).stop();
                ((pl.droidsonroids.gif.c) this.drawable).c();
                ((pl.droidsonroids.gif.c) this.drawable).f_2.recycle();
                return;
        }
    }

    @Override
    public final int getCount() {
        switch (type) {
            case 0:
                GifFrameLoader gifFrameLoader = ((GifDrawableHolder) this.drawable).state.frameLoader;
                GifFrameDecoder gifGlideBitmap = gifFrameLoader.gifState;
                // Sums the raw data limit, the block length, four bytes per pixel entry and the
                // loader's buffer size. For example, 1000 + 256 + 100*4 + 4000 = 5656. Every one
                // of these objects must be non-null here.
                return gifGlideBitmap.rawData.limit() + gifGlideBitmap.block.length + (gifGlideBitmap.pixels.length * 4) + gifFrameLoader.bufferSize;
            case 1:
                Drawable drawable = this.drawable;
                // Counts four bytes per pixel of the intrinsic size, with a minimum of 1. A 10x20
                // drawable gives 800, while a reported size of -1 gives a negative product that
                // max raises to 1.
                return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
            default:
                pl.droidsonroids.gif.c drawable2 = (pl.droidsonroids.gif.c) this.drawable;
                Bitmap buffer = drawable2.f_2;
                // Row bytes times height is the f_2 bitmap's byte size, which is scaled by a().
                // For example, 400 row bytes, 100 rows and an a() of 3 give 120000.
                return buffer.getRowBytes() * buffer.getHeight() * drawable2.a();
        }
    }

    @Override
    public final Class getType() {
        switch (type) {
            case 0:
                return GifDrawableHolder.class;
            case 1:
                return this.drawable.getClass();
            default:
                return pl.droidsonroids.gif.c.class;
        }
    }

    private final void clearState() {
    }

    /**
     * Chooses the bitmap by class: a BitmapDrawable's bitmap or a GifDrawableHolder's first frame.
     * Any other drawable is left untouched.
     */
    public final void prepareBitmap() {
        Drawable drawable = this.drawable;
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawableHolder) {
            ((GifDrawableHolder) drawable).state.frameLoader.firstFrame.prepareToDraw();
        }
    }

    @Override
    public final Object get() {
        // Without a constant state the same instance is handed out each time. With one, every call
        // builds a separate drawable from the shared state.
        Drawable.ConstantState constantState = this.drawable.getConstantState();
        if (constantState == null) {
            return this.drawable;
        }
        return constantState.newDrawable();
    }
}
