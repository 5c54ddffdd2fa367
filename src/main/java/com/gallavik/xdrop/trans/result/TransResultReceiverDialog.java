/*
 * Result dialog whose onCreateView wires a RecyclerView to a TransResultAdapter in mode 0, seeded
 * with one placeholder row, and bumps a stored show counter. onDismiss fades out the OK button and
 * the footer holder's anchor view. It then launches one BallFlyAnimator per entry in items, 100 ms
 * apart, between the container's screen position and the main screen's history view. Finally it
 * asks MainActivity to show its history animation.
 */
package com.gallavik.xdrop.trans.result;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavik.xdrop.BallFlyAnimator;
import com.gallavik.xdrop.MainActivity;
import com.gallavik.xdrop.PrefUtils;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ReceiverFooterHolder;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.TransResultAdapter;
import com.gallavik.xdrop.TransSummaryInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TransResultReceiverDialog extends BaseTransResultDialog {

    public final ArrayList items = new ArrayList();
    public TransResultAdapter adapter;
    public static final int INITIAL = 0;
    /** Extra logging of the closing animation; off. */
    public static final int DEBUG = 0;
    public TextView titleView;
    public View okButton;
    public LinkedHashMap entries;
    public ViewGroup container;
    public TransSummaryInfo state;

    public TransResultReceiverDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.trans_result_receive_anim_dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        titleView = contentView.findViewById(R.id.trans_anim_top_title);
        okButton = contentView.findViewById(R.id.ok_button);

        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new TransResultAdapter(this, contentView, 0);
        recyclerView.setAdapter(adapter);

        // The list gets exactly one row, an untyped placeholder object.
        ArrayList placeholder = new ArrayList();
        placeholder.add(new Object());
        adapter.setItems(placeholder);


        // The value is read, increased by one and written back each time the view is created;
        // TransResultSenderDialog writes the same key.
        PrefUtils.putInt(PrefUtils.getInt("main_trans_result_dlg_show_count") + 1, "main_trans_result_dlg_show_count");
        return contentView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (adapter != null) {
            // The cast expects a ReceiverFooterHolder; that holder's dialog field, not this,
            // supplies the button, the container and the items used below.
            ReceiverFooterHolder footerHolder = (ReceiverFooterHolder) adapter.holder;
            if (footerHolder != null) {
                TransResultReceiverDialog owner = footerHolder.dialog;
                if (owner.okButton != null) {
                    View som = footerHolder.anchorView;
                    if (som != null) {
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(owner.okButton, "alpha", new float[]{1f, 0f});
                        anim1.setDuration(400);
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(som, "alpha", new float[]{1f, 0f});
                        anim2.setDuration(400);
                        animatorSet.playTogether(anim1, anim2);
                        animatorSet.start();
                        // lvp receives the container's screen position and gravity receives the
                        // history view's; both arrays go to every BallFlyAnimator, together with
                        // the holder and the item index.
                        int[] lvp = new int[2];
                        int[] gravity = new int[2];
                        owner.container.getLocationOnScreen(lvp);
                        final View ticker = owner.activity instanceof MainActivity ? ((MainActivity) owner.activity).feedView != null ? ((MainActivity) owner.activity).feedView.getHistoryView() : null : null;
                        if (ticker != null) {
                            ticker.getLocationOnScreen(gravity);
                            // One animator per item, run i × 100 ms later, so three items start at
                            // 0, 100 and 200 ms; without a history view, no balls are launched.
                            for (int i = 0; i < owner.items.size(); i++) {
                                TaskExecutor.executeDelayed(new BallFlyAnimator(footerHolder, lvp, i, gravity, ticker), i * 100);
                            }
                        }
                    }
                }
            }
        }

        // Runs whether or not the fade and the balls were started above.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showHistoryAnimation();
        }

    }

}
