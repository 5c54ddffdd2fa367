// Stand-in for the android-gif-drawable library's GifDrawable, covering only the members the
// app's files call (under their short names). Frames come from android.graphics.Movie; when the
// platform cannot decode the animation the first frame is shown still.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An animated GIF drawable: f_2 is the frame buffer, b() the current frame, a() how many frame
 * buffers it holds, c() releases the decoder, h the animation listeners.
 */
public class c extends Drawable implements Animatable, Runnable {
    private static final int MIN_FRAME_DELAY_MS = 20;
    private static final int FRAME_DELAY_MS = 40;

    public final byte[] data;
    public Bitmap f_2;
    public final ConcurrentLinkedQueue h = new ConcurrentLinkedQueue();
    private Movie movie;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Rect srcRect;
    private boolean running;
    private long startTime;

    private c(byte[] data, Movie movie, Bitmap firstFrame) {
        this.data = data;
        this.movie = movie;
        if (movie != null) {
            int w = Math.max(1, movie.width());
            int hgt = Math.max(1, movie.height());
            f_2 = Bitmap.createBitmap(w, hgt, Bitmap.Config.ARGB_8888);
            renderFrame(0);
        } else {
            f_2 = firstFrame.copy(Bitmap.Config.ARGB_8888, true);
        }
        srcRect = new Rect(0, 0, f_2.getWidth(), f_2.getHeight());
    }

    /** A drawable for the GIF bytes, or null when they hold no decodable image. */
    public static c decode(byte[] data) {
        Movie movie = null;
        try {
            movie = Movie.decodeByteArray(data, 0, data.length);
        } catch (Throwable ignored) {
        }
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            return new c(data, movie, null);
        }
        Bitmap first = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (first == null) {
            return null;
        }
        return new c(data, null, first);
    }

    /** A new drawable over the same bytes (each view animates its own copy). */
    public c copy() {
        c copy = decode(data);
        return copy != null ? copy : this;
    }

    private void renderFrame(int timeMs) {
        if (movie == null || f_2 == null || f_2.isRecycled()) {
            return;
        }
        int duration = movie.duration();
        movie.setTime(duration > 0 ? timeMs % duration : 0);
        f_2.eraseColor(0);
        Canvas canvas = new Canvas(f_2);
        movie.draw(canvas, 0, 0);
    }

    /** The current frame. */
    public Bitmap b() {
        return f_2;
    }

    /** Frame buffers held in memory. */
    public int a() {
        return 1;
    }

    /** Releases the decoder; the drawable then keeps showing its last frame. */
    public void c() {
        running = false;
        unscheduleSelf(this);
        movie = null;
    }

    public boolean isAnimated() {
        return movie != null && movie.duration() > 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (f_2 == null || f_2.isRecycled()) {
            return;
        }
        canvas.drawBitmap(f_2, srcRect, getBounds(), paint);
    }

    @Override
    public void run() {
        if (!running || movie == null) {
            return;
        }
        renderFrame((int) (SystemClock.uptimeMillis() - startTime));
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + Math.max(MIN_FRAME_DELAY_MS, FRAME_DELAY_MS));
    }

    @Override
    public void start() {
        if (running || !isAnimated()) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY_MS);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return f_2 != null ? f_2.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return f_2 != null ? f_2.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
