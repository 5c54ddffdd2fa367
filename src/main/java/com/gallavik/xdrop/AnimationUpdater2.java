/*
 * Relays each animation frame to a target chosen by the kind code. 0 sets a ScanAnimator's camera
 * zoom, 1 writes a history count into MainActionView's tip, 2 moves a View up, and any other kind
 * moves up a View held through a WeakReference. The target object must match the kind, since each
 * branch casts it without checking.
 */
package com.gallavik.xdrop;

import android.animation.ValueAnimator;
import android.hardware.Camera;
import android.view.View;

import com.gallavik.xdrop.main.MainActionView;
import com.gallavik.xdrop.qrcode.QRCodeView;

import java.lang.ref.WeakReference;

public final class AnimationUpdater2 implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdater2(int type, Object ref) {
        kind = type;
        target = ref;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float translationY;
        Object obj = target;
        Camera.Parameters baseCam;
        switch (kind) {
            case 0:
                ScanAnimator scanAnimator = (ScanAnimator) obj;
                // With no camera open the frame is skipped; otherwise the zoom is applied by
                // fetching the parameters, changing them and writing them back, because a
                // Camera.Parameters object does nothing until set again.
                if (scanAnimator.camera != null) {
                    int intValue = (Integer) valueAnimator.getAnimatedValue();
                    baseCam = scanAnimator.camera.getParameters();
                    baseCam.setZoom(intValue);
                    scanAnimator.camera.setParameters(baseCam);
                }
                return;
            case 1:
                int i = MainActionView.NO_ID;
                MainActionView mainActionView = (MainActionView) obj;
                String str;
                Integer num = (Integer) valueAnimator.getAnimatedValue();
                // Counts above 9 are capped in the label: 7 shows as "7", while 12 shows as " 9+".
                if (num.intValue() > 9) {
                    str = " 9+";
                } else {
                    str = String.valueOf(num);
                }
                mainActionView.historyTip.setText(str);
                return;
            case 2:
                // The animated value is negated so that growing values lift the view; an animated
                // 24f gives a translationY of -24f.
                translationY = -((Float) valueAnimator.getAnimatedValue());
                ((View) obj).setTranslationY(translationY);
                return;
            default:
                int currHeight = QRCodeView.DEFAULT_STATE;
                translationY = (Float) valueAnimator.getAnimatedValue();
                // The view is held weakly, so it may already be collected; in that case the frame
                // does nothing.
                View view = (View) ((WeakReference) obj).get();
                if (view != null) {
                    view.setTranslationY(-translationY);
                }
                return;
        }
    }
}
