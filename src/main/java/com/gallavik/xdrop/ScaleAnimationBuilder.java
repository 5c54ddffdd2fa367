/*
 * start() clamps the requested scale and, when relative is set, recomputes the target center. It
 * then writes a new AnimationState into the view's anim, replacing any animation already there,
 * and calls invalidate. duration, easing, origin, interruptible and relative are public defaults
 * (500, 2, 1, true, true) that callers may change before start(), which copies them into the
 * animation. The constructors differ only in where scale comes from and whether a focus point is
 * given.
 */
package com.gallavik.xdrop;

import android.graphics.PointF;

import com.gallavik.player.photo.subscaleview.SubsamplingScaleImageView;

/**
 * Collects scale, target center and optional focus, then installs a new AnimationState in the
 * view's anim.
 */
public final class ScaleAnimationBuilder {
    public long duration;
    public int easing;
    public final PointF focus;
    public boolean interruptible;
    public int origin;
    /**
     * When false, targetCenter is used exactly as passed.
     */
    public boolean relative;
    public final float scale;
    public final PointF targetCenter;
    public final SubsamplingScaleImageView view;

    public ScaleAnimationBuilder(SubsamplingScaleImageView subsamplingScaleImageView, float scale, PointF targetCenter) {
        this.duration = 500;
        this.easing = 2;
        this.origin = 1;
        this.interruptible = true;
        this.relative = true;
        this.view = subsamplingScaleImageView;
        this.scale = scale;
        this.targetCenter = targetCenter;
        this.focus = null;
    }

    public ScaleAnimationBuilder(SubsamplingScaleImageView subsamplingScaleImageView, PointF targetCenter) {
        this.duration = 500;
        this.easing = 2;
        this.origin = 1;
        this.interruptible = true;
        this.relative = true;
        this.view = subsamplingScaleImageView;
        // scale is copied from the view's scale.
        this.scale = subsamplingScaleImageView.scale;
        this.targetCenter = targetCenter;
        this.focus = null;
    }

    public ScaleAnimationBuilder(SubsamplingScaleImageView subsamplingScaleImageView, float scale, PointF targetCenter, PointF focus) {
        this.duration = 500;
        this.easing = 2;
        this.origin = 1;
        this.interruptible = true;
        this.relative = true;
        this.view = subsamplingScaleImageView;
        this.scale = scale;
        this.targetCenter = targetCenter;
        this.focus = focus;
    }

    public final void start() {
        SubsamplingScaleImageView subsamplingScaleImageView = this.view;
        // View-space center of the padded area. For example, a width of 1080 with paddings of 40
        // left and 20 right gives (1080 - 20 - 40) / 2 + 40 = 550. It becomes focusEnd when no
        // focus is given.
        int paddingLeft = (((subsamplingScaleImageView.getWidth() - subsamplingScaleImageView.getPaddingRight()) - subsamplingScaleImageView.getPaddingLeft()) / 2) + subsamplingScaleImageView.getPaddingLeft();
        int paddingTop = (((subsamplingScaleImageView.getHeight() - subsamplingScaleImageView.getPaddingBottom()) - subsamplingScaleImageView.getPaddingTop()) / 2) + subsamplingScaleImageView.getPaddingTop();
        // The scale is at least minScale(). It is capped at maxScale only when maxScale exceeds
        // fixedMinScale.
        float max = Math.max(subsamplingScaleImageView.minScale(), this.scale);
        if (subsamplingScaleImageView.maxScale > subsamplingScaleImageView.fixedMinScale) {
            max = Math.min(subsamplingScaleImageView.maxScale, max);
        }
        PointF pointF = this.targetCenter;
        // When relative, the center is rebuilt from vTranslateForSCenter's result at the target
        // scale so the point lands on the content center.
        if (this.relative) {
            float x = pointF.x;
            float y = pointF.y;
            pointF = new PointF();
            PointF translated = subsamplingScaleImageView.vTranslateForSCenter(x, y, max);
            int paddingLeft2 = (((subsamplingScaleImageView.getWidth() - subsamplingScaleImageView.getPaddingRight()) - subsamplingScaleImageView.getPaddingLeft()) / 2) + subsamplingScaleImageView.getPaddingLeft();
            int paddingTop2 = (((subsamplingScaleImageView.getHeight() - subsamplingScaleImageView.getPaddingBottom()) - subsamplingScaleImageView.getPaddingTop()) / 2) + subsamplingScaleImageView.getPaddingTop();
            // Turns the translation back into a source-space center: (view center - translate) /
            // scale.
            pointF.set((((float) paddingLeft2) - translated.x) / max, (((float) paddingTop2) - translated.y) / max);
        }
        // These defaults are overwritten by the builder's own fields just below.
        AnimationState animation = new AnimationState();
        animation.duration = 500L;
        animation.interruptible = true;
        animation.easing = 2;
        animation.origin = 1;
        animation.time = System.currentTimeMillis();
        subsamplingScaleImageView.anim = animation;
        subsamplingScaleImageView.anim.scaleStart = subsamplingScaleImageView.scale;
        subsamplingScaleImageView.anim.scaleEnd = max;
        subsamplingScaleImageView.anim.time = System.currentTimeMillis();
        subsamplingScaleImageView.anim.centerEndRequested = pointF;
        subsamplingScaleImageView.anim.centerStart = subsamplingScaleImageView.getCenter();
        subsamplingScaleImageView.anim.centerEnd = pointF;
        // focusStart is where the new center currently appears on screen, before any scale change.
        subsamplingScaleImageView.anim.focusStart = subsamplingScaleImageView.sourceToViewCoord(pointF);
        subsamplingScaleImageView.anim.focusEnd = new PointF(paddingLeft, paddingTop);
        subsamplingScaleImageView.anim.duration = this.duration;
        subsamplingScaleImageView.anim.interruptible = this.interruptible;
        subsamplingScaleImageView.anim.easing = this.easing;
        subsamplingScaleImageView.anim.origin = this.origin;
        subsamplingScaleImageView.anim.time = System.currentTimeMillis();
        PointF focus = this.focus;
        if (focus != null) {
            float translateX = focus.x;
            PointF centerStart = subsamplingScaleImageView.anim.centerStart;
            // The translation that would place centerStart at focus at the target scale. For
            // example, focus (500, 400), centerStart (100, 50) and scale 2 give (300, 300).
            translateX -= centerStart.x * max;
            float translateY = focus.y - (centerStart.y * max);
            PointF translate = new PointF(translateX, translateY);
            subsamplingScaleImageView.fitToBounds(true, new ScaleFocus(max, translate));
            // focusEnd is focus shifted by any change fitToBounds made to translate. If translate is
            // unchanged, it equals focus.
            subsamplingScaleImageView.anim.focusEnd = new PointF((translate.x - translateX) + focus.x, (translate.y - translateY) + focus.y);
        }
        subsamplingScaleImageView.invalidate();
    }
}
