/*
 * Result dialog that, on dismiss, fades out the OK button and the holder's anchor view and flies a
 * small rocket toward the main screen's history view. onCreateView mirrors
 * TransResultReceiverDialog but creates the adapter in mode 1. The rocket is a frame with a fire
 * image under a rocket image, placed in the container at the holder's source position. Scale,
 * translation and alpha then animate it over 600 ms, handed off to start 150 ms later.
 * showHistoryAnimation runs at the end in every case.
 */
package com.gallavik.xdrop.trans.result;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavik.xdrop.DelayedAnimStarter;
import com.gallavik.xdrop.MainActivity;
import com.gallavik.xdrop.MediaImageLoader;
import com.gallavik.xdrop.PrefUtils;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.RocketAnimListener;
import com.gallavik.xdrop.SizeFormatter;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.TransResultAdapter;
import com.gallavik.xdrop.TransResultSenderHolder;
import com.gallavik.xdrop.TransSummaryInfo;

import java.util.ArrayList;

public class TransResultSenderDialog extends BaseTransResultDialog {

    public TransResultAdapter adapter;
    public static final int INITIAL = 0;
    public TextView titleView;
    public View okButton;
    /** The footer row of the sheet; it fades in after the header. */
    public View footerView;
    /** The screen the sheet shows over. */
    public final FragmentActivity hostContext;
    public ViewGroup container;
    public TransSummaryInfo state;

    public TransResultSenderDialog(FragmentActivity activity) {
        super(activity);
        this.hostContext = activity;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.trans_result_sender_anim_dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        titleView = contentView.findViewById(R.id.trans_anim_top_title);
        okButton = contentView.findViewById(R.id.ok_button);

        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Mode 1 here versus 0 in the receiver dialog; onDismiss expects this adapter's holder to
        // be a TransResultSenderHolder.
        adapter = new TransResultAdapter(this, contentView, 1);
        recyclerView.setAdapter(adapter);

        // One placeholder row, as in the receiver dialog.
        ArrayList placeholder = new ArrayList();
        placeholder.add(new Object());
        adapter.setItems(placeholder);

        // Same stored counter as the receiver dialog, so both dialogs add to one count.
        PrefUtils.putInt(PrefUtils.getInt("main_trans_result_dlg_show_count") + 1, "main_trans_result_dlg_show_count");
        return contentView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (adapter != null) {
            // Everything below reads from this holder and its dialog field rather than from this:
            // sourcePos, tempPos and targetPos place the rocket, and rocketView sizes it.
            TransResultSenderHolder resultAdapterHolder = (TransResultSenderHolder) adapter.holder;
            if (resultAdapterHolder != null) {
                TransResultSenderDialog dialog1 = resultAdapterHolder.dialog;
                if (dialog1.okButton != null) {
                    View du = resultAdapterHolder.anchorView;
                    if (du != null) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(dialog1.okButton, "alpha", new float[]{1f, 0f});
                        anim1.setDuration(400);
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(du, "alpha", new float[]{1f, 0f});
                        anim2.setDuration(400);
                        animatorSet.playTogether(anim1, anim2);
                        animatorSet.start();
                        // The history view is available only when the host is a MainActivity with
                        // a feedView; otherwise only the fade happens.
                        View view = dialog1.activity instanceof MainActivity ? ((MainActivity) dialog1.activity).feedView != null ? ((MainActivity) dialog1.activity).feedView.getHistoryView() : null : null;
                        if (view != null) {
                            // The wrap-content frame holds the bottom-aligned fire image and the
                            // top-aligned rocket image; the rocket's bottom margin adds to the
                            // frame's measured height, so the frame extends below the rocket into
                            // the area where the fire image sits.
                            ViewGroup viewGroup = new FrameLayout(dialog1.activity);
                            ImageView imageView = new ImageView(dialog1.activity);
                            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(dialog1.activity.getResources().getDimensionPixelSize(R.dimen.common_20), dialog1.activity.getResources().getDimensionPixelSize(R.dimen.common_30), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            viewGroup.addView(imageView, layoutParams1);
                            MediaImageLoader.loadResourceId(SizeFormatter.with(dialog1.activity), R.drawable.trans_result_send_anim_rocket_fire, imageView);

                            ImageView imageView1 = new ImageView(dialog1.activity);
                            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(dialog1.activity.getResources().getDimensionPixelSize(R.dimen.common_50), dialog1.activity.getResources().getDimensionPixelSize(R.dimen.common_85), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            layoutParams2.bottomMargin = dialog1.activity.getResources().getDimensionPixelSize(R.dimen.common_24);
                            viewGroup.addView(imageView1, layoutParams2);
                            MediaImageLoader.loadResourceId(SizeFormatter.with(dialog1.activity), R.drawable.trans_result_send_anim_rocket, imageView1);

                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Only the difference of the two holder positions matters: sourcePos
                            // (240, 900) with tempPos (0, 120) places the frame at (240, 780) in
                            // the container.
                            layoutParams.leftMargin = resultAdapterHolder.sourcePos[0] - resultAdapterHolder.tempPos[0];
                            layoutParams.topMargin = resultAdapterHolder.sourcePos[1] - resultAdapterHolder.tempPos[1];
                            dialog1.container.addView(viewGroup, layoutParams);

                            // p and q span from sourcePos to targetPos, shifted by half the
                            // history view's size minus half of rocketView's, so a
                            // rocketView-sized box ends centred on the history view; a 300 px gap,
                            // a 60 px wide history view and a 40 px rocketView give p = 300 + 30 −
                            // 20 = 310.
                            float p = resultAdapterHolder.targetPos[0] - resultAdapterHolder.sourcePos[0] + view.getWidth() / 2.0f - resultAdapterHolder.rocketView.getWidth() / 2.0f;
                            float q = resultAdapterHolder.targetPos[1] - resultAdapterHolder.sourcePos[1] + view.getHeight() / 2.0f - resultAdapterHolder.rocketView.getHeight() / 2.0f;

                            final AnimatorSet animatorSet1 = new AnimatorSet();
                            // All five animators run together for 600 ms: the frame swells to 1.3,
                            // shrinks to 0.2, moves by (p, q) and fades to 0.2 alpha, scaling
                            // about its centre, the default pivot.
                            ObjectAnimator animatorSetter1 = ObjectAnimator.ofFloat(viewGroup, "scaleX", new float[]{1.0f, 1.3f, 0.2f});
                            animatorSetter1.setDuration(600);
                            ObjectAnimator animatorSetter2 = ObjectAnimator.ofFloat(viewGroup, "scaleY", new float[]{1.0f, 1.3f, 0.2f});
                            animatorSetter2.setDuration(600);
                            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(viewGroup, "translationY", new float[]{0, q});
                            objectAnimator1.setDuration(600);
                            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(viewGroup, "translationX", new float[]{0, p});
                            objectAnimator2.setDuration(600);
                            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(viewGroup, "alpha", new float[]{1.0f, 0.2f});
                            alphaAnimator.setDuration(600);
                            animatorSet1.playTogether(animatorSetter1, animatorSetter2, objectAnimator2, objectAnimator1, alphaAnimator);
                            // AccelerateInterpolator makes the flight start slowly and speed up
                            // toward the target.
                            animatorSet1.setInterpolator(new AccelerateInterpolator());
                            RocketAnimListener listener = new RocketAnimListener(resultAdapterHolder, viewGroup, 5);
                            animatorSet1.addListener(listener);

                            // animatorSet1 is not started here; it is wrapped in a
                            // DelayedAnimStarter that TaskExecutor runs after 150 ms, once the 400
                            // ms fade is under way.
                            TaskExecutor.executeDelayed(new DelayedAnimStarter(animatorSet1, 1), 150);
                        }
                    }
                }
            }
        }
        // Runs even when no rocket was launched above.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showHistoryAnimation();
        }
    }

}
