/*
 * Overlay shown while connecting to a device. It inflates the connect layout, cannot be closed by
 * back or by clicks, and holds a rocket animation view plus a progress text. showConnecting resets
 * the animation view's state, restarts or starts its animation thread, fills in the device name,
 * and fades the overlay in.
 */
package com.gallavik.xdrop.trans.found.dlg;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavik.xdrop.AnimThread;
import com.gallavik.xdrop.AppConfig;
import com.gallavik.xdrop.DeviceInfo2;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ViewUtils;
import com.gallavik.xdrop.trans.dlg.BaseDlg;
import com.gallavik.xdrop.trans.found.view.ConnectRocketView;

public class ConnectRocketDlg extends BaseDlg {
    public static final int ROLE_NONE;
    public TextView progressInfo;
    public ConnectRocketView animationView;

    public ConnectRocketDlg(Context context) {
        super(context);
        this.init2(context);
    }

    public ConnectRocketDlg(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init2(context);
    }

    public ConnectRocketDlg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init2(context);
    }

    /**
     * Every constructor calls this, so all three build the same view; being clickable and
     * focusable makes the overlay take touches instead of letting them reach views below.
     */
    public final void init2(Context context) {
        inflate(context, R.layout.share_discover_popup_connect_device, this);
        ViewUtils.setBackgroundSafe(this, R.drawable.common_background_color);
        this.setBackCancel(false);
        this.setClickCancel(false);
        this.setClickable(true);
        this.setFocusable(true);
        this.progressInfo = (TextView)this.findViewById(R.id.connect_progress_info);
        this.animationView = (ConnectRocketView)this.findViewById(R.id.connect_animation_view);
        this.animationView.setParentView((ViewGroup) this);
    }

    public final void showConnecting(DeviceInfo2 device) {
        String connectProgressInfo = this.context.getString(R.string.share_discover_connect_for_send);
        // Newlines become <br> because Html.fromHtml treats plain newlines as whitespace; the
        // device name is inserted already wrapped by AppConfig.colorText with the given colour.
        String content = String.format(connectProgressInfo.replaceAll("\n", "<br>"), AppConfig.colorText("#6EEDFF", device.name));
        Spanned spanned = Html.fromHtml(content);
        ConnectRocketView view = this.animationView;
        // Resets the view to its starting state: no target, progressIndex -1, zero progress and
        // offset, and no pending message 0 on its handler.
        view.connecting = true;
        view.animating = true;
        view.target = null;
        view.progressIndex = -1;
        view.progress = 0;
        view.offset = 0;
        view.handler.removeMessages(0);
        // restart the running animation thread, or start a new one
        Thread thread = view.animThread;
        // A running thread is interrupted rather than replaced, which avoids a second animation
        // thread; a missing or stopped one is replaced by a new thread that is marked running
        // before it starts.
        if (thread != null && ((AnimThread) thread).running) {
            thread.interrupt();
        } else {
            AnimThread anim = new AnimThread(view);
            view.animThread = anim;
            anim.running = true;
            anim.start();
        }
        view.refresh();
        this.progressInfo.setText(spanned);
        // Fades in from fully transparent to opaque over 300 ms.
        ValueAnimator animator = ObjectAnimator.ofFloat((View)this, "alpha", new float[]{0.0F, 1.0F});
        animator.setDuration(300L);
        animator.start();
    }

    @Override
    public String getDlgId() {
        return "connect_dlg";
    }

    static {
        ROLE_NONE = 0;
    }
}
