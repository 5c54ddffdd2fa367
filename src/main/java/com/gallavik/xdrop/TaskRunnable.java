/*
 * Runnable that carries an integer task type and a payload. On run, it casts the payload to the
 * type that case expects and acts on it, so a mismatched pair fails with a ClassCastException.
 * Cases 0, 1 and 5 to 8, and every unmatched type, hand the payload to a static method of an ad
 * SDK class. The remaining cases refresh local content and broadcast the change, run a task, or
 * record the on-screen positions of views.
 */
package com.gallavik.xdrop;

import android.content.Intent;
import android.view.View;

import com.ironsource.environment.thread.IronSourceThreadManager;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.gallavik.xdrop.main.MainView;

import java.util.concurrent.CountDownLatch;

public final class TaskRunnable implements Runnable {
    public final int taskType;
    public final Object payload;

    public TaskRunnable(int taskType, Object payload) {
        this.taskType = taskType;
        this.payload = payload;
    }

    @Override
    public final void run() {
        final Object tag = this.payload;
        switch (this.taskType) {
            case 0:
                IronSourceThreadManager.c(((CountDownLatch) tag));
                break;
            case 1:
                LevelPlayNativeAd.c(((LevelPlayNativeAd) tag));
                break;
            // Reloads apps when the payload's type is APP and media otherwise, then sends the
            // matching local broadcast. With no local category, nothing is refreshed or sent.
            case 2: {
                final AppListAdapter ca = ActionHandler.getInstance().getLocalCategory();
                if (ca != null) {
                    if (((ButtonListeners) tag).type == ContentType.APP) {
                        ca.refreshApps();
                        Intent intent = new Intent("com.gallavik.xdrop.action.package_state_changed");
                        LocalBroadcastHelper.getInstance(AppContext.context).sendBroadcast(intent);
                    } else {
                        ca.refreshMedia();
                        final Intent intent2 = new Intent("com.gallavik.xdrop.action.media_state_changed");

                        LocalBroadcastHelper.getInstance(AppContext.context).sendBroadcast(intent2);
                    }
                    break;
                }
                break;
            }
            case 3: {
                // Any failure in the task is swallowed, so it does not propagate out of run.
                try {
                    ((BaseTask3) tag).execute();
                } catch (Throwable ignored) {
                }
                break;
            }
            // Fills the holder's sourcePos and tempPos with the on-screen x and y of the rocket
            // view and the dialog container. targetPos is filled from the history view only when
            // the dialog's activity is a MainActivity whose feed view returns one; otherwise it
            // keeps its previous contents.
            case 4: {
                ((TransResultSenderHolder) tag).rocketView.getLocationOnScreen(((TransResultSenderHolder) tag).sourcePos);

                ((TransResultSenderHolder) tag).dialog.container.getLocationOnScreen(((TransResultSenderHolder) tag).tempPos);

                View recentView = null;
                if ((((TransResultSenderHolder) tag).dialog).activity instanceof MainActivity) {
                    MainView mainView = ((MainActivity) ((TransResultSenderHolder) tag).dialog.activity).feedView;
                    recentView = mainView == null ? null : mainView.getHistoryView();
                }
                if (recentView != null) {
                    recentView.getLocationOnScreen(((TransResultSenderHolder) tag).targetPos);
                }
                break;
            }
            case 5:
                com.ironsource.ld.f(((com.ironsource.ld) tag));
                break;
            case 6:
                com.ironsource.ld.g(((com.ironsource.y7) tag));
                break;
            case 7:
                com.ironsource.ld.b.b(((com.ironsource.ld.b) tag));
                break;
            case 8:
                com.ironsource.ma.P(((com.ironsource.ma) tag));
                break;
            // Any type outside 0 to 8 lands here and expects the payload to be an instance of that
            // SDK class.
            default:
                com.ironsource.yc.c(((com.ironsource.yc) tag));
                break;
        }
    }
}
