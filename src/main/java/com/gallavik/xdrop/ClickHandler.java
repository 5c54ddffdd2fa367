package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.content.GiftBox$GiftBoxDialogFragment;
import com.gallavik.xdrop.trans.content.SelectFragment;

/**
 * Clicks of the content picker, by kind: 0 the title bar's return button (back); 1 the bottom
 * buttons: the basket button opens the gift box dialog listing the picks, the next/send button
 * goes on with the picks (web and Jio sends open their own screen, other sends the device search).
 */
public final class ClickHandler implements View.OnClickListener {
    public final SelectFragment fragment;
    public final int kind;

    public ClickHandler(SelectFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        TransActivity activity = fragment.transActivity;
        if (activity == null || AppUtils.isActivityGone(activity)) {
            return;
        }
        if (kind == 0) {
            activity.onBackPressed();
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_giftbox) {
            openGiftBox(activity);
        } else if (id == R.id.btn_next) {
            GiftBoxAdapter basket = (GiftBoxAdapter) fragment.selectController.primary;
            if (basket == null || basket.selectedItems.isEmpty()) {
                return;
            }
            if (activity.isSendWeb() || activity.isSendJio()) {
                TaskExecutor.execute(new ActionTask(3, activity.clickListener));
            } else {
                activity.switchPage(PageType.FOUND);
            }
        }
    }

    /** Shows the picks in the gift box dialog; the controller tells it when the picks change. */
    public final void openGiftBox(TransActivity activity) {
        TaskDispatcher2 controller = fragment.selectController;
        GiftBoxAdapter basket = (GiftBoxAdapter) controller.primary;
        if (basket == null || basket.selectedItems.isEmpty()) {
            return;
        }
        GiftBox$GiftBoxDialogFragment dialog = new GiftBox$GiftBoxDialogFragment(activity);
        dialog.controller2 = controller;
        dialog.adapter = basket;
        controller.listeners = dialog;
        dialog.show(activity.getSupportFragmentManager(), "gift_box");
    }
}
