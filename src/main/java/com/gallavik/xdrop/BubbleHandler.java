package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gallavik.player.video.PlayGestureView;

/**
 * Timer of the gesture bubbles: messages 0, 1, 2 show the volume, brightness or seek bubble and
 * arm message 4, which hides them after a second; message 3 hides them at once.
 */
public class BubbleHandler extends Handler {

    private final PlayGestureView view;

    public BubbleHandler(PlayGestureView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
        case 1:
        case 2:
            PlayGestureView.showBubbleBar(view, msg.what);
            PlayGestureView.sendDelayedMessage(view, 4, false, 1000L);
            break;
        case 3:
        case 4:
            removeMessages(4);
            view.hideBubbles();
            break;
        default:
            break;
        }
    }
}
