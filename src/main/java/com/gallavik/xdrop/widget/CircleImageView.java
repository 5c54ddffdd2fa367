/*
 * Draws the view's image clipped to a circle. Every image setter ends in updateBitmapFromDrawable,
 * which turns the current drawable into a Bitmap and calls setup. setup builds a clamped
 * BitmapShader whose matrix scales and centres that bitmap over the largest square inside the
 * padding, and onDraw paints an optional fill circle and then the shader circle using the
 * circleRect and radius that setup stored. Setup requests made while ImageView's constructor runs
 * are only recorded in pendingSetup, and each constructor replays them once initialized is set.
 */
package com.gallavik.xdrop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    /**
     * getScaleType always reports this value and setScaleType rejects any other, so the shader
     * matrix built in setup is the only scaling applied to the image.
     */
    public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    /**
     * Used when a non-bitmap drawable is drawn into a new bitmap; it keeps an alpha channel, so
     * transparent parts of the drawable stay transparent.
     */
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Square drawing area that setup recomputes from the view size and padding; onDraw takes the
     * circle centre from it.
     */
    public final RectF circleRect = new RectF();

    public final Paint bitmapPaint = new Paint();
    public final Paint fillPaint = new Paint();
    /**
     * Color.TRANSPARENT means onDraw skips the fill circle entirely.
     */
    public int fillColor = Color.TRANSPARENT;

    /**
     * Current image as a bitmap; it is null when there is no drawable or drawing it into a bitmap
     * failed, and onDraw then draws nothing.
     */
    public Bitmap bitmap;

    public float radius;
    public int bitmapWidth;
    public int bitmapHeight;

    public BitmapShader shader;
    public final Matrix shaderMatrix = new Matrix();

    /**
     * Final but assigned only at the end of each constructor, so it reads false while ImageView's
     * constructor calls the overridden setters and setup just defers.
     */
    public final boolean initialized;
    /**
     * Neither this field nor bitmap has an initializer, so values written during the superclass
     * constructor are not reset before the constructor body checks them.
     */
    public boolean pendingSetup;

    private void setup() {
        if (!initialized) {
            pendingSetup = true;
            return;
        }

        // Before the first layout both sizes are zero; onSizeChanged calls setup again once a real
        // size exists.
        if (getWidth() == 0 && getHeight() == 0) return;

        // Without a bitmap this only repaints, and onDraw then returns early, clearing the old
        // image.
        if (bitmap == null) {
            invalidate();
            return;
        }

        // CLAMP would repeat edge pixels, but the centre-crop scale below makes the bitmap cover
        // the whole square.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        final RectF rect = circleRect;
        rect.set(calculateBounds());

        // calculateBounds returns a square, so both halves are equal here.
        radius = Math.min(rect.height() / 2.0f, rect.width() / 2.0f);

        final Matrix shaderMatrix = this.shaderMatrix;
        // Reset to identity so repeated setups do not stack transforms.
        shaderMatrix.set(null);

        float scale;
        float dx = 0, dy = 0;

        // Compares aspect ratios by cross-multiplying. A relatively wider bitmap is scaled to the
        // square's height and shifted left; for example, a 200x100 bitmap in a 50x50 square gives
        // 200*50 > 50*100, so scale = 0.5, scaled width 100, and dx = (50 - 100) / 2 = -25.
        if (bitmapWidth * rect.height() > rect.width() * bitmapHeight) {
            scale = rect.height() / bitmapHeight;
            dx = (rect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = rect.width() / bitmapWidth;
            dy = (rect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are truncated to int after adding 0.5, then moved by the square's origin so
        // padding is respected; dx = -25 becomes (int)(-24.5) = -24.
        shaderMatrix.postTranslate((int)(dx + 0.5f) + rect.left, (int)(dy + 0.5f) + rect.top);

        shader.setLocalMatrix(shaderMatrix);

        invalidate();
    }

    /**
     * Largest square inside the padding, centred in the content area. For a 300x200 view with
     * padding 10 on each side, the content is 280x180 and the square is 180, with left = (280 -
     * 180) / 2 + 10 = 60 and top = 10, giving 60,10 to 240,190.
     */
    private RectF calculateBounds() {
        final int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int squareSize = Math.min(contentWidth, contentHeight);
        final float left = (contentWidth - squareSize) / 2f + getPaddingLeft();
        final float top = (contentHeight - squareSize) / 2f + getPaddingTop();
        return new RectF(left, top, left + squareSize, top + squareSize);
    }

    /**
     * BitmapDrawable bitmaps are used as they are. Other drawables are drawn into a new bitmap at
     * their intrinsic size, except ColorDrawable, which gets a 2x2 bitmap because it has no
     * intrinsic size.
     */
    public final void updateBitmapFromDrawable() {
        final Drawable drawable = getDrawable();
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // Bitmap.createBitmap throws on non-positive sizes; any exception is printed and
                // the bitmap stays null.
                try {
                    final Bitmap created;
                    if (drawable instanceof ColorDrawable) {
                        created = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                    } else {
                        created = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                    }

                    final Canvas canvas = new Canvas(created);
                    // The bounds must match the canvas, or the drawable would draw at whatever
                    // bounds it had before.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = created;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Assigned even when null, so a cleared image stops being drawn.
        this.bitmap = bitmap;
        setup();
    }

    @Deprecated
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (bitmap == null) return;

        // The fill is drawn first, so it shows through transparent pixels of the image.
        if (fillColor != Color.TRANSPARENT) {
            canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), radius, fillPaint);
        }
        canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), radius, bitmapPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only false is accepted, and even that is not passed on to ImageView.
        if (adjustViewBounds) throw new IllegalArgumentException("adjustViewBounds not support");
    }

    @Deprecated
    public void setFillColor(int fillColor) {
        // Only the fill paint changes and the shader is untouched, so no setup is needed; an
        // unchanged colour skips the redraw.
        if (fillColor == this.fillColor) return;
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // super runs first so that getDrawable already returns the new image when the bitmap is
        // rebuilt; the other three image setters follow the same order.
        super.setImageBitmap(bitmap);
        updateBitmapFromDrawable();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmapFromDrawable();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBitmapFromDrawable();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBitmapFromDrawable();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // New padding moves circleRect, so the shader must be rebuilt.
        super.setPadding(left, top, right, bottom);
        setup();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        setup();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Passing CENTER_CROP does nothing; the real scale type was already set on ImageView by
        // the constructor.
        if (scaleType != DEFAULT_SCALE_TYPE) throw new IllegalArgumentException("ScaleType " + scaleType + " not support");
    }

    public CircleImageView(Context context) {
        super(context);
        // Calls ImageView's setter directly, because this class's override never forwards the
        // value.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        initialized = true;
        // Runs a setup that was deferred during the superclass constructor, for example when an
        // image came from XML attributes.
        if (pendingSetup) {
            setup();
            pendingSetup = false;
        }
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(DEFAULT_SCALE_TYPE);
        initialized = true;
        if (pendingSetup) {
            setup();
            pendingSetup = false;
        }
    }
}
