/*
 * Runs one end-of-animation action chosen by the kind code given at construction, casting the
 * stored target to the type that kind expects. Kinds 0 to 5 cover clearing an arc progress flag,
 * chaining another animator, closing a dialog, swapping two views, ending a send animator and
 * advancing a stats view's mode; any other kind calls the target's onAnimationDone. A wrong target
 * type for the kind fails with a ClassCastException when the animation ends.
 */
package com.gallavik.xdrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gallavik.xdrop.trans.dlg.BaseDlg;
import com.gallavik.xdrop.trans.found.dlg.ConnectRocketDlg;
import com.gallavik.xdrop.trans.session.view.TransStatsView;
import com.gallavik.xdrop.widget.ArcProgressBar;
import com.gallavik.xdrop.widget.ArcProgressView;

import java.util.Stack;

public final class AnimatorEndListener extends AnimatorListenerAdapter {

  public final Object target;
  /**
   * Selects the branch in onAnimationEnd; codes above 5 all take the default branch.
   */
  public final int kind;

  public AnimatorEndListener(int kind, Object t) {
    this.kind = kind;
    this.target = t;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    switch (kind) {
      case 0:
        // Any target that is not an ArcProgressBar is assumed to be an ArcProgressView.
        if (target instanceof ArcProgressBar) {
          ((ArcProgressBar) target).animating = false;
          break;
        }
        ((ArcProgressView) target).animating = false;
        break;
      case 1:
        ((ValueAnimator) target).start();
        break;
      case 2:
        super.onAnimationEnd(animation);
        ConnectRocketDlg dlg = (ConnectRocketDlg) target;
        // With no listener the dialog is left in place and nothing is removed.
        DlgListener controller = dlg.listener;
        if (controller != null) {
          DlgCloser creator = (DlgCloser) controller;
          LocalBroadcastHelper factory = creator.manager;
          // The dialog is taken off the stack before its view is detached.
          Stack stack = (Stack) factory.dialogStack;
          BaseDlg dlgToRemove = creator.dlg;
          stack.remove(dlgToRemove);
          // Full-screen dialogs live in the window manager, others in the container view, so
          // removal must use the matching parent.
          if (dlgToRemove.fullScreen) {
            // Errors from removing the window view are swallowed so the animation end never
            // throws.
            try {
              ((WindowManager) factory.windowManager).removeView(dlgToRemove);
            } catch (Throwable e) {
              // ignored
            }
          } else {
            ((ViewGroup) factory.container).removeView(dlgToRemove);
          }
        }
        break;
      case 3:
        super.onAnimationEnd(animation);
        AnimatedRow row = (AnimatedRow) target;
        // Hides the first view and shows the second, then raises the second view's parent above
        // its siblings.
        row.firstView.setVisibility(View.GONE);
        row.secondView.setVisibility(View.VISIBLE);
        if (row.secondView.getParent() != null) {
          ((View) row.secondView.getParent()).bringToFront();
        }
        // Both views are reset to no layer once the animation is over.
        row.firstView.setLayerType(View.LAYER_TYPE_NONE, null);
        row.secondView.setLayerType(View.LAYER_TYPE_NONE, null);
        break;
      case 4:
        super.onAnimationEnd(animation);
        TransResultSenderHolder result = (TransResultSenderHolder) target;
        // Ends the sender's own animator, if one exists, when this animation ends.
        Animator anim = result.sendAnimator;
        if (anim != null) {
          anim.end();
        }
        break;
      case 5:
        super.onAnimationEnd(animation);
        TransStatsView view = (TransStatsView) target;
        int mode = view.mode;
        int val = 2;
        // Only mode 2 moves on to 3; other modes stay as they are.
        if (mode == val) {
          view.mode = 3;
        }
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        break;
      default:
        super.onAnimationEnd(animation);
        // A null target is tolerated here, unlike in the other branches.
        Callback2 callback = (Callback2) target;
        if (callback != null) {
          callback.onAnimationDone();
        }
        break;
    }
  }
}
