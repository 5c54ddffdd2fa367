package com.gallavik.xdrop;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.gallavik.xdrop.ad.AdFrameLayout;
import com.gallavik.xdrop.trans.dlg.BaseDlg;

import java.util.Stack;

/**
 * Base class for a screen inflated into a shared container; subclasses supply the layout and the
 * lifecycle hooks.
 */
public abstract class DialogScreen {

    public final FragmentActivity activity;
    public final FrameLayout container;
    public final TextView hintView;
    public final FragmentManager fragmentManager;
    public final IntHolder dialogHolder;
    public final int flags;
    public boolean visible;

    public boolean resumed = false;
    public boolean paused = false;

    public BaseFragment2 dialogController;
    public HotspotManager navigator;
    public TransportService presenter;
    public TaskCallback listener;
    public boolean enabled;

    /** The role this page runs in FoundFragment (1 scan, 2 hotspot, 3 QR scan). */
    public final int mode;
    /** The fragment hosting this page; set before start(). */
    public BaseFragment2 host;
    /** The transfer service, as the fragment holds it. */
    public TransportService service;
    public Object deviceManager;
    public Object transManager;
    public boolean destroyed;

    /**
     * getLayoutRes() is called from this constructor before the subclass fields are initialised,
     * so an override must not rely on them.
     */
    public DialogScreen(FragmentActivity activity1, FrameLayout container1, IntHolder buttonListeners, int flags1, boolean resumed1) {

        FragmentManager fragmentManager1 = activity1.getSupportFragmentManager();
        activity = activity1;
        container = container1;
        fragmentManager = fragmentManager1;
        dialogHolder = buttonListeners;
        flags = flags1;
        mode = flags1;
        resumed = resumed1;
        // Clears the container first so the new layout replaces the previous screen instead of
        // stacking on it.
        container.removeAllViews();
        // With a root given, inflate attaches the layout and returns the container. The lookups
        // below therefore search the whole container.
        View rootView = View.inflate(activity, getLayoutRes(), container);

        Fragment baseFragment2 = fragmentManager1.findFragmentByTag("discover");
        if (null != baseFragment2 && null != baseFragment2.getView()) {
            TextView titleText = baseFragment2.getView().findViewById(com.gallavik.xdrop.R.id.title_text);
            ImageView rightImageButton = baseFragment2.getView().findViewById(com.gallavik.xdrop.R.id.right_image_button);
        }

        // Null when the layout has no hint_view.
        hintView = rootView.findViewById(R.id.hint_view);
        com.gallavik.xdrop.ad.AdFrameLayout adContainer = rootView.findViewById(R.id.ad_container);
    }

    /*
     * The pages' hooks, as their bodies use them: bindViews() starts the page once the host and
     * the service are set; onShow() closes it for good (it sets visible, which the pages read as
     * "closed"); onHide() pauses it and onDestroy() resumes it, next to onPause()/onResume().
     */

    /** Starts the page; called once the host and the service are set. */
    public void start() {
        if (destroyed) {
            return;
        }
        if (dialogController == null) {
            dialogController = host;
        }
        bindViews();
    }

    public void pause() {
        if (!destroyed) {
            onHide();
            onPause();
        }
    }

    public void resume() {
        if (!destroyed) {
            onDestroy();
            onResume();
        }
    }

    /** Closes the page and releases what it holds; its views stay until the next page replaces them. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        onShow();
    }

    public String getTitle() {
        return "";
    }

    public abstract int getLayoutRes();

    public abstract void bindViews();

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onDestroy();

    public void onPause() {
        resumed = false;
    }

    /**
     * Removes the top dialog only if it allows back-cancel. Returns false on an empty stack or a
     * non-cancelable top, so the caller handles back itself. Full-screen dialogs leave the window
     * manager, where errors are ignored; the others leave their parent view.
     */
    public boolean dismissTopDialog() {

        boolean isConsume = false;

        Stack<com.gallavik.xdrop.trans.dlg.BaseDlg> stack = (Stack<BaseDlg>) dialogHolder.stack;
        if (stack.size() != 0) {
            com.gallavik.xdrop.trans.dlg.BaseDlg dialog = stack.lastElement();
            if (dialog.backCancel) {
                dialog = stack.pop();
                ((Stack<BaseDlg>) dialogHolder.stack).remove(dialog);
                if (dialog.fullScreen) {
                    try {
                        ((WindowManager) dialogHolder.windowManager).removeView(dialog);
                    } catch (Throwable ignored) {
                    }
                } else {
                    ((ViewGroup) dialogHolder.parent).removeView(dialog);
                }
                isConsume = true;
            }
        }
        return isConsume;
    }

    public void onResume() {
        resumed = true;
    }

    /**
     * Does nothing when the layout had no hint view.
     */
    public final void setHintText(int textResId) {
        TextView hint = hintView;
        if (null != hint) {
            hint.setText(textResId);
        }
    }
}
