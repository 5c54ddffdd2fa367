package com.gallavik.player.photo.subscaleview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.gallavik.player.photo.subscaleview.decoder.SkiaImageDecoder;
import com.gallavik.xdrop.AnimationState;
import com.gallavik.xdrop.ClassImageSource;
import com.gallavik.xdrop.ImageGestureListener;
import com.gallavik.xdrop.ImageLoadTask;
import com.gallavik.xdrop.ScaleAnimationBuilder;
import com.gallavik.xdrop.ScaleFocus;

import java.util.Arrays;
import java.util.List;

/**
 * A zoomable image view. The image is decoded off the UI thread (ImageLoadTask with a
 * SkiaImageDecoder, sampled to about the screen size), drawn at scale {@link #scale} and view
 * offset {@link #vTranslate}, panned by dragging, zoomed by pinching, by a double tap, or by a
 * double tap held and dragged up or down (quick scale). The field and method names are the ones the
 * gesture listener, load task and animation builder use.
 */
public class SubsamplingScaleImageView extends View {
    private static final String TAG = "SubsamplingScaleImageView";

    /** Easing styles an animation may use: 1 ease-out, 2 ease-in-out. */
    public static final List<Integer> VALID_EASING_STYLES = Arrays.asList(1, 2);

    /** The decoded bitmap; bitmapIsPreview tells whether it is only a preview. */
    public Bitmap bitmap;
    public boolean bitmapIsPreview;
    /** True once a full image has been handed over by onImageLoaded. */
    public boolean imageLoadedSent;
    /** True once the view has been laid out with an image (see checkReady()). */
    public boolean readySent;
    /** Pan, zoom and quick-scale switches. */
    public boolean panEnabled = true;
    public boolean zoomEnabled = true;
    public boolean quickScaleEnabled = true;
    /** Maximum scale and a fixed minimum scale (0 = fit the view). */
    public float maxScale = 4f;
    public float fixedMinScale = 0f;
    /** Current scale and view offset of the source's top-left corner. */
    public float scale;
    public PointF vTranslate;
    /** Scale, offset and view point when the current gesture started. */
    public float scaleStart;
    public PointF vTranslateStart;
    public PointF vCenterStart;
    /** Quick scale: active, source centre, view start, last view point, moved, last distance. */
    public boolean isQuickScaling;
    public PointF quickScaleSCenter;
    public PointF quickScaleVStart;
    public PointF quickScaleVLastPoint;
    public boolean quickScaleMoved;
    public float quickScaleLastDistance = -1f;
    /** True while zooming (pinch or quick scale). */
    public boolean isZooming;
    /** The running animation, or null. */
    public AnimationState anim;
    /** Image event listener; its value is told about load failures (a LoadFailureHandler). */
    public Object onImageEventListener;
    /** Run once when the image is ready to draw. */
    public Runnable readyListener;

    public int sWidth;
    public int sHeight;
    public float doubleTapZoomScale = 2.5f;
    public boolean debug;

    private GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float touchSlop;
    private boolean dragging;
    private Uri uri;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (!dragging && !isZooming && !isQuickScaling) {
                performLongClick();
            }
        }
    };

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setGestureDetector(this, context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return pinch(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            }
        });
    }

    /** (Re)creates the gesture detector that handles double taps, flings and single taps. */
    public static void setGestureDetector(SubsamplingScaleImageView view, Context context) {
        view.gestureDetector = new GestureDetector(context, new ImageGestureListener(view, context));
    }

    /** Starts decoding the image at uri; the old image is dropped. */
    public final void setImage(Uri uri) {
        reset();
        this.uri = uri;
        new ImageLoadTask(this, getContext(), new ClassImageSource(SkiaImageDecoder.class), uri)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        invalidate();
    }

    public final Uri getUri() {
        return uri;
    }

    public final boolean isReady() {
        return readySent;
    }

    /** Drops the image and every zoom state; the view shows nothing until the next load. */
    public final void reset() {
        scale = 0f;
        scaleStart = 0f;
        vTranslate = null;
        vTranslateStart = null;
        vCenterStart = null;
        isQuickScaling = false;
        isZooming = false;
        quickScaleMoved = false;
        quickScaleLastDistance = -1f;
        quickScaleSCenter = null;
        quickScaleVStart = null;
        quickScaleVLastPoint = null;
        anim = null;
        readySent = false;
        imageLoadedSent = false;
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
        bitmapIsPreview = false;
        sWidth = 0;
        sHeight = 0;
    }

    /** Logs a debug message when debugging is on. */
    public final void debug(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    /** The rotation (0, 90, 180 or 270) to apply to the image at sourceUri. */
    public static int getExifOrientation(SubsamplingScaleImageView view, Context context, String sourceUri) {
        int orientation = 0;
        if (sourceUri.startsWith("content")) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(Uri.parse(sourceUri),
                        new String[]{MediaStore.Images.Media.ORIENTATION}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int value = cursor.getInt(0);
                    if (value == 90 || value == 180 || value == 270) {
                        orientation = value;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Could not get orientation of image from media store");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            String path = sourceUri.startsWith("file://") ? Uri.parse(sourceUri).getPath() : sourceUri;
            try {
                int exif = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (exif == ExifInterface.ORIENTATION_ROTATE_90) {
                    orientation = 90;
                } else if (exif == ExifInterface.ORIENTATION_ROTATE_180) {
                    orientation = 180;
                } else if (exif == ExifInterface.ORIENTATION_ROTATE_270) {
                    orientation = 270;
                }
            } catch (Exception e) {
                Log.w(TAG, "Could not get EXIF orientation of image");
            }
        }
        return orientation;
    }

    /** Takes a decoded full image, turned upright by orientation degrees. */
    public final synchronized void onImageLoaded(int orientation, Bitmap bitmap) {
        debug("onImageLoaded");
        if (orientation != 0) {
            Matrix rotate = new Matrix();
            rotate.postRotate(orientation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        if (this.bitmap != null && this.bitmap != bitmap) {
            this.bitmap.recycle();
        }
        if (sWidth != bitmap.getWidth() || sHeight != bitmap.getHeight()) {
            vTranslate = null;
            readySent = false;
        }
        this.bitmap = bitmap;
        bitmapIsPreview = false;
        imageLoadedSent = true;
        sWidth = bitmap.getWidth();
        sHeight = bitmap.getHeight();
        if (checkReady()) {
            invalidate();
            requestLayout();
        }
    }

    /** True when there is an image and a size to draw it at; the first time, fits the image. */
    public final boolean checkReady() {
        boolean ready = getWidth() > 0 && getHeight() > 0 && sWidth > 0 && sHeight > 0 && bitmap != null;
        if (ready && !readySent) {
            scale = minScale();
            vTranslate = new PointF();
            fitToBounds(true, new ScaleFocus(scale, vTranslate));
            readySent = true;
            if (readyListener != null) {
                readyListener.run();
            }
        }
        return ready;
    }

    /** The smallest scale: fixedMinScale when set, otherwise the scale that fits the whole image in the view. */
    public final float minScale() {
        if (fixedMinScale > 0f) {
            return fixedMinScale;
        }
        if (sWidth <= 0 || sHeight <= 0) {
            return 1f;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(w / (float) sWidth, h / (float) sHeight);
    }

    private float limitedScale(float scale) {
        float min = minScale();
        return Math.max(min, Math.min(Math.max(maxScale, min), scale));
    }

    /**
     * Keeps the scale within limits and the image on screen: an image smaller than the view is
     * centred (center) or kept inside it, a larger one may not leave a gap at any edge.
     */
    public final void fitToBounds(boolean center, ScaleFocus sat) {
        PointF vTranslate = sat.focus;
        float scale = limitedScale(sat.scale);
        float scaleWidth = scale * sWidth;
        float scaleHeight = scale * sHeight;
        int w = getWidth();
        int h = getHeight();
        vTranslate.x = Math.max(vTranslate.x, center ? w - scaleWidth : Math.min(0f, w - scaleWidth));
        vTranslate.y = Math.max(vTranslate.y, center ? h - scaleHeight : Math.min(0f, h - scaleHeight));
        float maxTx = center ? Math.max(0f, (w - scaleWidth) / 2f) : Math.max(0f, w - scaleWidth);
        float maxTy = center ? Math.max(0f, (h - scaleHeight) / 2f) : Math.max(0f, h - scaleHeight);
        vTranslate.x = Math.min(vTranslate.x, maxTx);
        vTranslate.y = Math.min(vTranslate.y, maxTy);
        sat.scale = scale;
    }

    private void fitToBounds(boolean center) {
        if (vTranslate == null) {
            return;
        }
        ScaleFocus sat = new ScaleFocus(scale, vTranslate);
        fitToBounds(center, sat);
        scale = sat.scale;
    }

    /** The view offset that puts source point (sx, sy) at the view centre at scale, within bounds. */
    public final PointF vTranslateForSCenter(float sx, float sy, float scale) {
        int vxCenter = getPaddingLeft() + (getWidth() - getPaddingRight() - getPaddingLeft()) / 2;
        int vyCenter = getPaddingTop() + (getHeight() - getPaddingBottom() - getPaddingTop()) / 2;
        PointF vTranslate = new PointF(vxCenter - sx * scale, vyCenter - sy * scale);
        fitToBounds(true, new ScaleFocus(scale, vTranslate));
        return vTranslate;
    }

    /** The source point at the view centre, or null before the image is placed. */
    public final PointF getCenter() {
        if (vTranslate == null) {
            return null;
        }
        return new PointF((getWidth() / 2f - vTranslate.x) / scale, (getHeight() / 2f - vTranslate.y) / scale);
    }

    /** Source point to view point, or null before the image is placed. */
    public final PointF sourceToViewCoord(PointF source) {
        if (vTranslate == null) {
            return null;
        }
        return new PointF(source.x * scale + vTranslate.x, source.y * scale + vTranslate.y);
    }

    /**
     * Double-tap zoom around source point sCenter tapped at view point vFocus: zooms in to the
     * double-tap scale, or back out to the fitting scale when already zoomed in.
     */
    public final void doubleTapZoom(PointF sCenter, PointF vFocus) {
        if (sCenter == null) {
            return;
        }
        float min = minScale();
        float doubleTapScale = Math.min(Math.max(maxScale, min), doubleTapZoomScale * min);
        boolean zoomIn = scale <= doubleTapScale * 0.9f || scale == min;
        ScaleAnimationBuilder builder;
        if (zoomIn) {
            builder = new ScaleAnimationBuilder(this, doubleTapScale, sCenter, vFocus);
        } else {
            builder = new ScaleAnimationBuilder(this, min, sCenter);
        }
        builder.interruptible = false;
        builder.duration = 300;
        builder.origin = 4;
        builder.start();
        invalidate();
    }

    private boolean pinch(float factor, float focusX, float focusY) {
        if (!zoomEnabled || vTranslate == null || isQuickScaling) {
            return false;
        }
        isZooming = true;
        float sx = (focusX - vTranslate.x) / scale;
        float sy = (focusY - vTranslate.y) / scale;
        scale = limitedScale(scale * factor);
        vTranslate.x = focusX - sx * scale;
        vTranslate.y = focusY - sy * scale;
        fitToBounds(true);
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (anim != null && !anim.interruptible) {
            requestDisallowIntercept(true);
            return true;
        }
        anim = null;
        if (vTranslate == null) {
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
        int masked = event.getActionMasked();
        if (masked != MotionEvent.ACTION_DOWN && masked != MotionEvent.ACTION_MOVE) {
            removeCallbacks(longPress);
        }
        if (!isQuickScaling && gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            removeCallbacks(longPress);
            isZooming = false;
            dragging = false;
            return true;
        }
        if (!isQuickScaling) {
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                anim = null;
                requestDisallowIntercept(true);
                startGesture(event.getX(), event.getY());
                if (isLongClickable()) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                isZooming = true;
                return true;
            case MotionEvent.ACTION_POINTER_UP: {
                int up = event.getActionIndex();
                int remaining = up == 0 ? 1 : 0;
                startGesture(event.getX(remaining), event.getY(remaining));
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (isQuickScaling) {
                    quickScale(event.getY());
                } else if (!isZooming && panEnabled && vCenterStart != null && event.getPointerCount() == 1) {
                    float dx = event.getX() - vCenterStart.x;
                    float dy = event.getY() - vCenterStart.y;
                    if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                        return true;
                    }
                    dragging = true;
                    removeCallbacks(longPress);
                    float wantedX = vTranslateStart.x + dx;
                    vTranslate.x = wantedX;
                    vTranslate.y = vTranslateStart.y + dy;
                    fitToBounds(true);
                    // A sideways drag the image cannot follow (at its edge) goes to the parent,
                    // so a pager can turn the page.
                    if (Math.abs(dx) > Math.abs(dy) && Math.abs(wantedX - vTranslate.x) > touchSlop) {
                        requestDisallowIntercept(false);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isQuickScaling) {
                    isQuickScaling = false;
                    if (!quickScaleMoved) {
                        doubleTapZoom(quickScaleSCenter, vCenterStart);
                    }
                }
                isZooming = false;
                dragging = false;
                requestDisallowIntercept(false);
                return true;
            default:
                return true;
        }
    }

    private void startGesture(float vx, float vy) {
        vCenterStart = new PointF(vx, vy);
        vTranslateStart = new PointF(vTranslate.x, vTranslate.y);
        scaleStart = scale;
    }

    /** Double tap held and dragged: down zooms in, up zooms out, around the tapped point. */
    private void quickScale(float vy) {
        if (quickScaleVStart == null || quickScaleSCenter == null) {
            return;
        }
        float distance = vy - quickScaleVStart.y;
        if (Math.abs(distance) > touchSlop) {
            quickScaleMoved = true;
        }
        if (!quickScaleMoved) {
            return;
        }
        quickScaleLastDistance = Math.abs(distance);
        float factor = Math.max(0.1f, 1f + distance / Math.max(1f, getHeight() / 3f));
        scale = limitedScale(scaleStart * factor);
        vTranslate.x = quickScaleVStart.x - quickScaleSCenter.x * scale;
        vTranslate.y = quickScaleVStart.y - quickScaleSCenter.y * scale;
        quickScaleVLastPoint = new PointF(quickScaleVStart.x, vy);
        fitToBounds(true);
        invalidate();
    }

    private void requestDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (readySent && bitmap != null) {
            scale = minScale();
            vTranslate = new PointF();
            fitToBounds(true);
        } else {
            checkReady();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled() || !checkReady()) {
            return;
        }
        if (anim != null && anim.focusStart != null) {
            long elapsed = System.currentTimeMillis() - anim.time;
            boolean finished = elapsed > anim.duration;
            elapsed = Math.min(elapsed, anim.duration);
            scale = AnimationState.ease(anim.easing, elapsed, anim.scaleStart, anim.scaleEnd - anim.scaleStart, anim.duration);
            float focusX = AnimationState.ease(anim.easing, elapsed, anim.focusStart.x, anim.focusEnd.x - anim.focusStart.x, anim.duration);
            float focusY = AnimationState.ease(anim.easing, elapsed, anim.focusStart.y, anim.focusEnd.y - anim.focusStart.y, anim.duration);
            // Move the image so the animation's end centre follows the focus path.
            vTranslate.x -= (anim.centerEnd.x * scale + vTranslate.x) - focusX;
            vTranslate.y -= (anim.centerEnd.y * scale + vTranslate.y) - focusY;
            fitToBounds(finished || anim.scaleStart == anim.scaleEnd);
            if (finished) {
                anim = null;
            }
            invalidate();
        }
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(vTranslate.x, vTranslate.y);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        anim = null;
    }
}
