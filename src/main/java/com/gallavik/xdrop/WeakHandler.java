/*
 * Handler whose behaviour is fixed by mode at construction. Mode 0 redraws a ConnectRocketView.
 * Mode 1 reacts to hotspot timeout messages on a HotspotSharePage. Mode 2 acts on a
 * pl.droidsonroids.gif.c. Any other mode, which the Looper constructor sets as 3, serves
 * SplashActivity messages. Modes 0 and 2 take their target as a WeakReference and run on the main
 * looper. Every branch does nothing once the referenced object is gone.
 */
package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.found.view.ConnectRocketView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public final class WeakHandler extends Handler {
    public final int mode;
    /**
     * Not final; the constructors for modes 1 and 3 leave it null, so it must be assigned before
     * handleMessage runs, or get throws NullPointerException.
     */
    public WeakReference ref;

    /**
     * The default Handler constructor binds to the calling thread's looper.
     */
    public WeakHandler() {
        super();
        this.mode = 1;
    }

    public WeakHandler(ConnectRocketView p) {
        super(Looper.getMainLooper());
        this.mode = 0;
        this.ref = new WeakReference<>(p);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (mode) {
            case 0: {
                ConnectRocketView p = (ConnectRocketView) this.ref.get();
                if (p != null) {
                    // Every message, whatever its what, causes one redraw.
                    p.invalidate();
                }
                return;
            }
            case 1: {
                HotspotSharePage p2 = (HotspotSharePage) this.ref.get();
                if (p2 != null) {
                    int msg2 = msg.what;
                    switch (msg2) {
                        // 257 and 258 differ only in the hint text, and both report hotspot_failed
                        // to the page. Other what values are ignored.
                        case 257: {
                            p2.setHintText(R.string.share_receive_wait_init_timeout1);
                            p2.onServerEvent("hotspot_failed");
                            break;
                        }
                        case 258: {
                            p2.setHintText(R.string.share_receive_wait_init_timeout2);
                            p2.onServerEvent("hotspot_failed");
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                pl.droidsonroids.gif.c p4 = (pl.droidsonroids.gif.c) this.ref.get();
                if (p4 != null) {
                    int msg3 = msg.what;
                    // A what of -1 calls invalidateSelf on the target.
                    if (msg3 == -1) {
                        p4.invalidateSelf();
                    } else {
                        Iterator itr = p4.h.iterator();
                        if (itr.hasNext()) {
                            StringUtils.checkCast(itr.next());
                            throw null;
                        }
                    }
                }
                return;
            }
            default: {
                int msg4 = msg.what;
                WeakReference space = this.ref;
                switch (msg4) {
                    // 4096 routes by the activity names in ActivityRegistry: TransActivity or
                    // MainActivity lead to scheduleEnter(300), anything else to
                    // checkStoragePermission.
                    case 4096: {
                        SplashActivity p3 = (SplashActivity) space.get();
                        if (p3 != null) {
                            HashSet set = ActivityRegistry.activeActivities;
                            if (set.contains(TransActivity.class.getName())) {
                                int state = SplashActivity.INITIAL_STATE;
                                p3.scheduleEnter(300L);
                            } else if (set.contains(MainActivity.class.getName())) {
                                int state = SplashActivity.INITIAL_STATE;
                                p3.scheduleEnter(300L);
                                // Only this path looks at portalFrom, and only when it is
                                // non-empty.
                                if (!TextUtils.isEmpty(p3.portalFrom)) {
                                    PortalName.checkEmpty(p3.portalFrom);
                                }
                            } else {
                                int state = SplashActivity.INITIAL_STATE;
                                p3.checkStoragePermission();
                            }
                            return;
                        } else {
                            return;
                        }
                    }
                    // 4097 finishes the splash activity if it is still referenced.
                    case 4097: {
                        SplashActivity p4 = (SplashActivity) space.get();
                        if (p4 != null) {
                            p4.finish();
                            return;
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Mode 3 sets no ref, yet the default branch of handleMessage reads ref as a SplashActivity.
     */
    public WeakHandler(Looper looper) {
        super(looper);
        this.mode = 3;
    }

    public WeakHandler(pl.droidsonroids.gif.c drawable) {
        // Uses the main looper and holds the target weakly, so the handler does not keep it
        // reachable.
        super(Looper.getMainLooper());
        this.mode = 2;
        this.ref = new WeakReference<>(drawable);
    }
}
