package com.gallavik.xdrop;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gallavik.xdrop.trans.dlg.BaseDlg;

import java.util.Stack;

/**
 * Dialog host of a page (LocalBroadcastHelper kind 1): keeps the shown BaseDlg overlays on a
 * stack. Full-screen dialogs go to the activity's WindowManager, the others into the page's
 * parent view.
 */
public class DlgManager extends LocalBroadcastHelper {
    /** The same stack as dialogStack, under the name the dialogs use. */
    public final Object stack = this.dialogStack;
    /** ViewGroup holding the non-full-screen dialogs (falls back to container). */
    public Object parent;
    /** The activity the dialogs belong to (falls back to host). */
    public Object activity;

    public DlgManager(int kind) {
        super(kind);
    }

    @SuppressWarnings("unchecked")
    private static Stack<BaseDlg> dialogs(LocalBroadcastHelper host) {
        return (Stack<BaseDlg>) host.dialogStack;
    }

    private static ViewGroup parentView(LocalBroadcastHelper host) {
        Object p = host instanceof DlgManager && ((DlgManager) host).parent != null
                ? ((DlgManager) host).parent : host.container;
        return p instanceof ViewGroup ? (ViewGroup) p : null;
    }

    private static Activity hostActivity(LocalBroadcastHelper host) {
        Object a = host instanceof DlgManager && ((DlgManager) host).activity != null
                ? ((DlgManager) host).activity : host.host;
        return a instanceof Activity ? (Activity) a : null;
    }

    /** The shown dialog with this id, the newest first; null when none. */
    public final BaseDlg findDlg(String dlgId) {
        return findDialog(dlgId);
    }

    public final void showDlg(BaseDlg dlg) {
        show(this, dlg);
    }

    public final void dismissDlg(BaseDlg dlg) {
        dismiss(this, dlg);
    }

    /**
     * Shows the dialog on top of the others in the given dialog host; a dialog with the same id
     * already shown is replaced.
     */
    public static void show(LocalBroadcastHelper host, BaseDlg dlg) {
        if (dlg == null) {
            return;
        }
        BaseDlg old = host.findDialog(dlg.getDlgId());
        if (old != null) {
            dismiss(host, old);
        }
        if (dlg.fullScreen) {
            Activity a = hostActivity(host);
            if (a == null) {
                return;
            }
            if (host.windowManager == null) {
                host.windowManager = a.getWindowManager();
            }
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
            try {
                ((WindowManager) host.windowManager).addView(dlg, lp);
            } catch (Throwable e) {
                return;
            }
        } else {
            ViewGroup p = parentView(host);
            if (p == null) {
                return;
            }
            p.addView(dlg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        dialogs(host).push(dlg);
        dlg.setListener(new DlgCloser(host, dlg));
    }

    /** Takes the dialog off the host's stack and off the screen. */
    public static void dismiss(LocalBroadcastHelper host, BaseDlg dlg) {
        if (dlg == null) {
            return;
        }
        dialogs(host).remove(dlg);
        if (dlg.fullScreen) {
            try {
                ((WindowManager) host.windowManager).removeView(dlg);
            } catch (Throwable ignored) {
            }
        } else if (dlg.getParent() instanceof ViewGroup) {
            ((ViewGroup) dlg.getParent()).removeView(dlg);
        }
    }

    public final Context context() {
        return hostActivity(this);
    }
}
