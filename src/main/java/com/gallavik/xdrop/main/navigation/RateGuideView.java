/*
 * Overlay whose showing and hiding are delegated to RateGuideController. The shown flag stops
 * showGuide and hideGuide from acting twice in a row. Once the controller reports the overlay
 * shown, the feedback button bounces up and back twice in sequence, and RateGuideAnimListener
 * receives the events. Tapping the overlay itself hides it. showWithDelay schedules a
 * RateGuideShowTask holding this view.
 */
package com.gallavik.xdrop.main.navigation;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.gallavik.xdrop.AnimatorFactory;
import com.gallavik.xdrop.AnimatorGroup;
import com.gallavik.xdrop.BaseAnimator;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.RateGuideAnimListener;
import com.gallavik.xdrop.RateGuideController;
import com.gallavik.xdrop.RateGuideShowTask;
import com.gallavik.xdrop.ThreadUtils;

public class RateGuideView extends FrameLayout implements View.OnClickListener {
    public boolean shown = false;
    public RateGuideController controller;

    public RateGuideView(Context context) {
        super(context);
        View.inflate(context, 2131361890, this);

        // The controller is given the application context rather than the view's context.
        controller = new RateGuideController(context.getApplicationContext());

        setOnClickListener(this);
    }


    /**
     * Show the rate guide view after {@code delay} ms
     *
     * @param delay the delay
     */
    public void showWithDelay(long delay) {
        ThreadUtils.postDelayed(new RateGuideShowTask(this), delay);
    }

    /**
     * shown becomes true only when controller.show returns true; otherwise nothing animates and a
     * later call can try again.
     */
    public void showGuide() {
        if (shown) {
            return;
        }

        if (controller != null && controller.show(this)) {
            shown = true;
        } else {
            return;
        }

        View btn = findViewById(R.id.btn_feedback_rate);
        if (btn != null) {
            // move is a pixel dimension. The button rises by it over 600 ms with acceleration,
            // then drops back over 400 ms with deceleration.
            float move = getContext().getResources()
                    .getDimensionPixelSize(2131034395);

            AnimatorFactory translateUp = AnimatorFactory.ofFloat(btn,
                    "translationY", new float[]{0.0f, -move});
            translateUp.setInterpolator(new AccelerateInterpolator());
            ((BaseAnimator) translateUp).setDuration(600L);

            AnimatorFactory translateOff = AnimatorFactory.ofFloat(btn,
                    "translationY", new float[]{-move, 0.0f});
            translateOff.setInterpolator(new DecelerateInterpolator());
            ((BaseAnimator) translateOff).setDuration(400L);

            AnimatorGroup translateUpThenDownAnim = new AnimatorGroup();
            translateUpThenDownAnim.playSequentially(translateUp, translateOff);
            AnimatorGroup translateUpThenDownAnim2 = new AnimatorGroup();
            translateUpThenDownAnim2.playSequentially(translateUp, translateOff);

            // The two up-then-down groups play back to back, giving two 1000 ms bounces.
            AnimatorGroup combined = new AnimatorGroup();
            combined.playSequentially(translateUpThenDownAnim,
                    translateUpThenDownAnim2);
            combined.addListener(new RateGuideAnimListener(RateGuideView.this));
            combined.start();
        }

    }
    @Override
    public void onClick(View v) {
        if (v == this) {
            hideGuide();
        }
    }

    /**
     * Does nothing unless shown. The flag is cleared only when controller.hide returns true, so a
     * failed hide can be retried.
     */
    public void hideGuide() {
        if (!shown) {
            return;
        }

        if (controller != null && controller.hide(this)) {
            shown = false;
        }
    }


}
