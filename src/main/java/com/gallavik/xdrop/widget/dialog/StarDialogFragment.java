package com.gallavik.xdrop.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.gallavik.xdrop.ActionHandler;
import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.StarDialogClickListener;
import com.gallavik.xdrop.TaskCallback;

/**
 * Asks for a star rating. A full rating offers the store page, a lower one a feedback mail
 * (see StarDialogClickListener); ActionHandler.setRating updates the message and submit button.
 * callback.next is the activity and callback.target where the prompt came from.
 */
public class StarDialogFragment extends DialogFragment {
    public TaskCallback callback;
    public Context context;
    /** True when the full star count was chosen, so submit opens the store. */
    public boolean positiveRating;

    public RatingBar ratingBar;
    public TextView messageView;
    public Button submitButton;
    public final StarDialogClickListener submitListener = new StarDialogClickListener(this, 0);

    public StarDialogFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        int pad = ctx.getResources().getDimensionPixelSize(R.dimen.common_24);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(ctx);
        title.setText(R.string.common_feedback_five_star_title);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        this.ratingBar = new RatingBar(ctx);
        this.ratingBar.setNumStars(5);
        this.ratingBar.setStepSize(1f);
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(this.ratingBar, wrap);

        this.messageView = new TextView(ctx);
        this.messageView.setGravity(Gravity.CENTER);
        root.addView(this.messageView);

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(ctx);
        cancel.setText(R.string.common_operate_cancel);
        cancel.setOnClickListener(new StarDialogClickListener(this, 1));
        buttons.addView(cancel);
        this.submitButton = new Button(ctx);
        this.submitButton.setText(android.R.string.ok);
        buttons.addView(this.submitButton);
        root.addView(buttons);

        // Starts with no rating: setRating(0) shows the prompt and disables submit.
        final ActionHandler ratingHandler = new ActionHandler(0, this);
        this.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                ratingHandler.setRating(Math.round(rating));
            }
        });
        ratingHandler.setRating(0);
        return root;
    }

    @Override
    public void onCancel(@NonNull android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancel();
    }

    /** Dismisses without throwing when the state is already saved. */
    public final void dismissDialog() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception ignored) {
        }
    }

    /** Records that the prompt was turned down, with the place it came from. */
    public final void notifyCancel() {
        Context ctx = this.context;
        if (ctx == null) {
            return;
        }
        String from = this.callback != null && this.callback.target != null ? String.valueOf(this.callback.target) : "";
        ErrorReporter.reportEvent(ctx, "SH_RateDialogCancel", from);
    }
}
