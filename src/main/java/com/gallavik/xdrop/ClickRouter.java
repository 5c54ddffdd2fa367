/*
 * Routes clicks for many screens through one View.OnClickListener: kind picks the branch and
 * target is cast to the type that branch expects, so pairing a kind with the wrong target throws
 * ClassCastException on click. Branches close or dismiss the target, switch it into another mode,
 * or hand work to TaskExecutor, and some first check the clicked view's id.
 */
package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.history.HistoryMainActivity;
import com.gallavik.xdrop.invite.InviteMainActivity;
import com.gallavik.xdrop.main.MainTransView;
import com.gallavik.xdrop.permission.PermissionDialogFragment;
import com.gallavik.xdrop.trans.content.SelectFragment;
import com.gallavik.xdrop.trans.result.TransResultReceiverDialog;
import com.gallavik.xdrop.trans.result.TransResultSenderDialog;
import com.gallavik.xdrop.trans.user.ShareTipsFragment;

public final class ClickRouter implements View.OnClickListener {

  public final Object target;
  public final int kind;

  public ClickRouter(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onClick(View v) {
    switch (kind) {
    case 0:
      // No action.
      return;
    case 1:
      // HistoryMainActivity
      ((HistoryMainActivity) target).finish();
      return;
    case 2:
      // MainTransView
      InviteMainActivity.start(((MainTransView) target).getContext(), "main_trans_view");
      return;
    case 3:
      // PermissionDialogFragment
      BaseDialogFragment fragment = (PermissionDialogFragment) target;
      fragment.dismissSafely();
      ActionCallback controller = fragment.controller;
      if (controller != null) {
        controller.onClose();
      }
      return;
    case 4:
      // Search button.
      SelectFragment sf = (SelectFragment) target;
      sf.searchActive = true;
      if (sf.titleText != null) {
        sf.titleText.setText("");
      }
      sf.searchButton.setVisibility(View.GONE);
      sf.searchLayout.setVisibility(View.VISIBLE);
      sf.bottomButtons.setVisibility(View.GONE);
      if (sf.searchView != null) {
        sf.searchView.setSearchVisible(true);
      }
      return;
    case 5:
      // ShareTipsFragment.
      ((ShareTipsFragment) target).hideTips();
      return;
    case 6:
      // SplashActivity.
      SplashActivity splashActivity = (SplashActivity) target;
      // Without a splash, entry is scheduled after 300 ms; otherwise message 4096 is removed
      // before being sent again with no delay, so only one copy is queued. A BackgroundTask is
      // submitted in both cases.
      if (!splashActivity.shouldShowSplash) {
        splashActivity.scheduleEnter(300L);
      } else {
        splashActivity.handler.removeMessages(4096);
        splashActivity.handler.sendEmptyMessageDelayed(4096, 0);
      }
      TaskExecutor.submitToFixedPool(new BackgroundTask(2));
      return;
    case 7:
      // Receive icon of a transfer item.
      TransChildHolder tch = (TransChildHolder) target;

      // Only the receive icon acts, and its tag must hold the ChildItem.
      if (v.getId() != R.id.child_item_receive_icon) {
        return;
      }
      ChildItem item = (ChildItem) v.getTag();
      if (item == null || tch.listener == null) {
        return;
      }
      // Maps the state ordinal to an action code: 1 gives 2, 2 gives 3, 3 gives 1; any other
      // ordinal does nothing.
      int sign = StringUtils.ordinalOf(item.getState());
      switch (sign) {
        case 1:
          tch.listener.onItemAction(2, item);
          break;
        case 2:
          tch.listener.onItemAction(3, item);
          break;
        case 3:
          tch.listener.onItemAction(1, item);
          break;
        default:
          break;
      }
      return;
    case 8:
      // HomeViewHolder
      HomeViewHolder h = (HomeViewHolder) target;
      // Only the share button with a non-null result state posts the update; case 9 does the same
      // for the sender dialog with mode 3.
      if (v.getId() == R.id.share_button && ((TransResultReceiverDialog) h.content).state != null) {
        TaskExecutor.postWithPoolNow(new ContentUpdateTask(h, 2));
      }
      return;
    case 9:
      // HomeViewHolder
      h = (HomeViewHolder) target;
      if (v.getId() == R.id.share_button && ((TransResultSenderDialog) h.content).state != null) {
        TaskExecutor.postWithPoolNow(new ContentUpdateTask(h, 3));
      }
      return;
    case 10:
      // Buttons of the send result dialog.
      TransResultSenderHolder trsh = (TransResultSenderHolder) target;
      // Any other view id in this holder is ignored.
      if (v.getId() == R.id.ok_button) {
        trsh.dialog.dismissSafely();
      } else if (v.getId() == R.id.more_details) {
        HistoryMainActivity.start(trsh.dialog.hostContext, "trans_send_dlg", "page_history");
      }
      return;
    default:
      // OperatePanel.
      OperatePanel op = (OperatePanel) target;
      // Writes false under KEY_SHOW_TRANS_TIPS before hiding, so the choice is stored, not only
      // the view changed; every kind above 10 lands here.
      new Preferences(AppContext.instance).putBoolean("KEY_SHOW_TRANS_TIPS", false);
      op.hideTransTips();
    }
  }
}
