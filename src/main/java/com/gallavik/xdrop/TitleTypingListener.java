package com.gallavik.xdrop;

import android.animation.ValueAnimator;

/** Types the send result's title in, one character per step of the animated count. */
public final class TitleTypingListener implements ValueAnimator.AnimatorUpdateListener {
    public final TransResultSenderHolder holder;
    public final String title;

    public TitleTypingListener(TransResultSenderHolder holder, String title) {
        this.holder = holder;
        this.title = title;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int count = Math.max(0, Math.min(title.length(), (Integer) animation.getAnimatedValue()));
        holder.dialog.titleView.setText(title.substring(0, count));
    }
}
