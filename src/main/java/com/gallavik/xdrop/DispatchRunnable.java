/*
 * Packs twenty small jobs into one Runnable. The constructor's int picks a case in run, and each
 * case casts the shared target to the one type it expects, so a mismatched pair fails with
 * ClassCastException only when run. Any value outside 0 to 19 takes the default case. Some cases
 * chain: 12 reschedules itself, and 17 posts a type-16 runnable wrapping itself so the dialog is
 * reached on the UI thread.
 */
package com.gallavik.xdrop;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.gallavik.xdrop.app.MainService;
import com.gallavik.xdrop.content.app.mgr.AppMainActivity;
import com.gallavik.xdrop.content.file.FilePathView;
import com.gallavik.xdrop.history.HistoryMainActivity;
import com.gallavik.xdrop.trans.found.dialog.UserRequestDialog;
import com.gallavik.xdrop.trans.found.view.WaveRadarRippleView;
import com.gallavik.xdrop.widget.CircleProgressView;
import com.gallavik.xdrop.widget.ScrollListView;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.net.ServerSocket;

/**
 * Runs one of several small deferred tasks on {@code target}, chosen by {@code type}.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the case in run; only 0 to 19 have their own cases.
     */
    public final int type;
    /**
     * The object the chosen case works on; its required type depends on type.
     */
    public final Object target;

    public DispatchRunnable(int n, Object object) {
        this.type = n;
        this.target = object;
    }

    @Override
    public final void run() {
        switch (this.type) {
            // Every type without its own case, including negative values and values above 19,
            // starts a wifi scan on the holder's WifiManager.
            default: {
                ((SettingsHolder)this.target).wifiManager.startScan();
                return;
            }
            case 19: {
                ((WaveRadarRippleView)this.target).invalidate();
                return;
            }
            case 18: {
                ((ScrollHelper)this.target).scrollTo(0);
                return;
            }
            case 17: {
                Handler handler = UserRequestDialog.handler;
                UserRequestDialog userRequestDialog = (UserRequestDialog)this.target;
                // Posted first. If this already runs on the UI thread, runOnUiThread executes it
                // at once, so updateViews then runs before the pending user is removed below.
                userRequestDialog.activity.runOnUiThread(new DispatchRunnable(16, this));
                PeerInfo2 peerInfo = userRequestDialog.pendingUser;
                // With no pending user, only the view refresh happens.
                if (peerInfo == null) return;
                userRequestDialog.removeUser(peerInfo);
                userRequestDialog.pendingUser = null;
                return;
            }
            case 16: {
                ((UserRequestDialog)((DispatchRunnable)this.target).target).updateViews();
                return;
            }
            case 15: {
                ((StaggeredGridLayoutManager)this.target).invalidateSpanAssignments();
                return;
            }
            case 14: {
                ((ScrollListView)this.target).requestLayout();
                return;
            }
            case 13: {
                PhotoComponent photoComponent = (PhotoComponent)this.target;
                photoComponent.lifecycle.onLoaded(photoComponent);
                return;
            }
            case 12: {
                SpinState spinState = (SpinState)this.target;
                // Advances 50 degrees per frame and wraps into 0..359; for example, 340 becomes
                // 390 and then 30.
                spinState.angle = 50 + spinState.angle;
                spinState.angle = spinState.angle % 360;
                // Re-posts itself only while the drawable is running; the refresh below still
                // happens on the last frame.
                if (spinState.drawable.running) {
                    spinState.drawable.scheduleSelf(this, SystemClock.uptimeMillis() + SpinState.FRAME_DELAY);
                }
                spinState.drawable.refresh();
                return;
            }
            case 11: {
                // Maps the enum ordinal to a job reason: 0 is music (falling through to the code
                // after this switch), 1 is video and 3 is photo. Any other ordinal starts no job.
                switch (((MediaObserver)this.target).mediaType.ordinal()) {
                    default: {
                        return;
                    }
                    case 3: {
                        MainService.startJob(AppContext.app, 2, "PhotoDataChanged");
                        return;
                    }
                    case 1: {
                        MainService.startJob(AppContext.app, 2, "VideoDataChanged");
                        return;
                    }
                    case 0: 
                }
                MainService.startJob(AppContext.app, 2, "MusicDataChanged");
                return;
            }
            case 10: {
                ViewGroup viewGroup = ((ListFragment)this.target).getListView();
                viewGroup.focusableViewAvailable((View)viewGroup);
                return;
            }
            case 9: {
                HttpUrlBuilder httpUrlBuilder = (HttpUrlBuilder)this.target;
                try {
                    // Runs the accept loop on this thread. The finally closes the server socket
                    // whether the loop returns or throws, and ignores a failing close.
                    HttpUrlBuilder.acceptLoop(httpUrlBuilder);
                    return;
                }
                finally {
                    ServerSocket serverSocket = (ServerSocket)httpUrlBuilder.hostOrSocket;
                    if (serverSocket != null) {
                        try {
                            serverSocket.close();
                        }
                        catch (IOException iOException) {}
                    }
                }
            }
            case 8: {
                try {
                    // Any exception from dispatching is swallowed here, while the same call in
                    // case 2 lets it propagate.
                    TaskExecutor.dispatch(2, 0L, 1L, ((HistoryMainActivity)((ActivityHolder)this.target).host).filesTabListener);
                    return;
                }
                catch (Exception ignored) {
                    return;
                }
            }
            case 7: {
                ((FilePathView)this.target).scrollView.fullScroll(66);
                return;
            }
            case 6: {
                AnimatedViews animatedViews = (AnimatedViews)this.target;
                int n = animatedViews.state;
                ValueAnimator valueAnimator = animatedViews.animator;
                // Only states 1 and 2 go on. State 1 first cancels the running animator, state 2
                // reuses it as is, and any other state returns untouched.
                if (n != 1) {
                    if (n != 2) return;
                } else {
                    valueAnimator.cancel();
                }
                animatedViews.state = 3;
                // Restarts from the current animated value down to 0 over 500 ms, so a value of
                // 0.6 fades to 0 without jumping.
                valueAnimator.setFloatValues(Float.valueOf(((Float)valueAnimator.getAnimatedValue()).floatValue()), Float.valueOf(0.0f));
                valueAnimator.setDuration(500L);
                valueAnimator.start();
                return;
            }
            case 5: {
                // Peeks the drawer at the settler's edge and cancels child touches.
                DrawerSettler drawerSettler = (DrawerSettler)this.target;
                int edgeSize = drawerSettler.dragHelper.edgeSize;
                int gravity = drawerSettler.openState;
                // Gravity 3 is Gravity.LEFT; any other open state is treated as the right edge.
                boolean leftEdge = gravity == 3;
                PeekDrawerLayout drawerLayout = drawerSettler.drawerLayout;
                View view;
                int childLeft;
                if (leftEdge) {
                    view = drawerLayout.findDrawer(Gravity.LEFT);
                    // A left drawer settles at its negative width plus the edge size; for example,
                    // a 300 px drawer with a 20 px edge settles at -280, leaving 20 px showing.
                    childLeft = (view != null ? -view.getWidth() : 0) + edgeSize;
                } else {
                    view = drawerLayout.findDrawer(Gravity.RIGHT);
                    // A right drawer settles at layout width minus edge size; for example, 1080 -
                    // 20 = 1060.
                    childLeft = drawerLayout.getWidth() - edgeSize;
                }
                if (view == null) return;
                // Peeks only while the drawer shows less than the edge size; a drawer already
                // further out is left alone.
                if (leftEdge && view.getLeft() < childLeft || !leftEdge && view.getLeft() > childLeft) {
                    // Locked drawers are never peeked.
                    if (drawerLayout.getDrawerLockMode(view) != DrawerLayout.LOCK_MODE_UNLOCKED) return;
                    PeekDrawerLayout.LayoutParams layoutParams = (PeekDrawerLayout.LayoutParams)view.getLayoutParams();
                    drawerSettler.dragHelper.settleView(view, childLeft, view.getTop());
                    layoutParams.isPeeking = true;
                    drawerLayout.invalidate();
                    // Closes the drawer on the opposite side so both are never out at once.
                    view = drawerLayout.findDrawer(gravity != Gravity.LEFT ? Gravity.LEFT : Gravity.RIGHT);
                    if (view != null) {
                        drawerLayout.closeDrawer(view);
                    }
                    // The flag makes the cancel below happen once. Action 3 is ACTION_CANCEL, and
                    // that one event goes to every child before it is recycled.
                    if (drawerLayout.childrenCanceled) return;
                    long l = SystemClock.uptimeMillis();
                    MotionEvent event = MotionEvent.obtain(l, l, 3, 0.0f, 0.0f, 0);
                    int childCount = drawerLayout.getChildCount();
                    int n = 0;
                    while (n < childCount) {
                        drawerLayout.getChildAt(n).dispatchTouchEvent(event);
                        ++n;
                    }
                    event.recycle();
                    drawerLayout.childrenCanceled = true;
                    return;
                }
                return;
            }
            case 4: {
                // The pool closes idle connections itself whenever one is added or released, so
                // one pass is all this runnable has to do.
                ((ConnectionPool)this.target).cleanup(System.nanoTime());
                return;
            }
            case 3: {
                CircleProgressView circleProgressView = (CircleProgressView)this.target;
                int n = circleProgressView.strokeWidth;
                // The diameter is the smaller of inner width and height after padding and a stroke
                // on each side, minus 5. For example, 200x180 measured, no padding and stroke 10
                // gives min(180, 160) - 5 = 155.
                double d = circleProgressView.getMeasuredWidth() - circleProgressView.getPaddingLeft() - circleProgressView.getPaddingRight() - n * 2;
                double d2 = circleProgressView.getMeasuredHeight() - circleProgressView.getPaddingTop() - circleProgressView.getPaddingBottom() - n * 2;
                circleProgressView.viewDiameter = (int)Math.min(d, d2) - 5;
                circleProgressView.textPaint = circleProgressView.createTextPaint();
                return;
            }
            case 2: {
                TaskExecutor.dispatch(2, 0L, 1L, ((AppMainActivity)((ActivityHolder)this.target).host).uiTask);
                return;
            }
            case 1: {
                ButtonListeners buttonListeners = (ButtonListeners)this.target;
                // Blocks on the reference queue and releases each reference as it is enqueued,
                // indefinitely. Only an interrupt ends the loop, and the thread's interrupt flag
                // is restored before returning.
                while (true) {
                    try {
                        do {
                            buttonListeners.release((ResourceWeakReference)((ReferenceQueue)buttonListeners.queue).remove());
                        } while (true);
                    }
                    catch (InterruptedException interruptedException) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
            case 0: 
        }
        // Case 0 lands here. Priority 10 is THREAD_PRIORITY_BACKGROUND; it applies to the current
        // thread and stays set for any later work on it. The target then runs as a plain Runnable.
        Process.setThreadPriority(10);
        ((Runnable)this.target).run();
    }
}
