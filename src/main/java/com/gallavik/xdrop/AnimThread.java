package com.gallavik.xdrop;

import com.gallavik.xdrop.trans.found.view.ConnectRocketView;

/**
 * Drives the rocket: every FRAME_MS, while the view animates, one step on (the idle countdown
 * counted down; only the accept clears idle for the launch) and a redraw through the view's
 * handler (message 0). An interrupt restarts the wait; clearing running ends the thread.
 */
public final class AnimThread extends Thread {
    public static final long FRAME_MS = 80L;

    public final ConnectRocketView view;
    public volatile boolean running;

    public AnimThread(ConnectRocketView view) {
        super("rocket-anim");
        this.view = view;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                continue;
            }
            ConnectRocketView v = this.view;
            if (!running || v == null || !v.animating || v.step < 0) {
                continue;
            }
            if (v.countdown > 0) {
                v.countdown--;
            }
            v.step++;
            if (v.handler != null) {
                v.handler.sendEmptyMessage(0);
            }
        }
    }
}
