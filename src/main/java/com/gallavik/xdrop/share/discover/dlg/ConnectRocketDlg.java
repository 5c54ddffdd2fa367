/*
 * Shows a dialog that cannot be cancelled by the user, with a status line and a rocket animation
 * while a device connection runs. showDeviceInfo puts the peer's name, in colour, into the status
 * text, returns the rocket view to its idle state and fades the dialog in. setFinishListener then
 * starts the launch; the listener it passes is the one the rocket view notifies when it is done.
 * animateFade fades the whole dialog over one second.
 */
package com.gallavik.xdrop.share.discover.dlg;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallavik.xdrop.AnimEndListener;
import com.gallavik.xdrop.AnimatorFactory;
import com.gallavik.xdrop.BaseAnimator;
import com.gallavik.xdrop.DlgCallback;
import com.gallavik.xdrop.FinishListener;
import com.gallavik.xdrop.DeviceInfo;
import com.gallavik.xdrop.FileUtils;
import com.gallavik.xdrop.ViewUtils;
import com.gallavik.xdrop.share.discover.view.ConnectRocketView;
import com.gallavik.xdrop.share.dlg.BaseDlg;

public class ConnectRocketDlg extends BaseDlg
{
    public ConnectRocketView rocketView;
    public TextView statusText;

    public ConnectRocketDlg(Context context)
    {
        super(context);
        initView(context);
    }

    public ConnectRocketDlg(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public ConnectRocketDlg(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Static accessor to the listener field inherited from BaseDlg, for code that holds the dialog
     * but needs its callback.
     */
    public static DlgCallback getCallback(ConnectRocketDlg dlg)
    {
        return dlg.listener;
    }

    public final void initView(Context context)
    {
        inflate(context, 2131361981, this);
        ViewUtils.setBackground(this, 2131099777);
        // Both cancel routes are turned off, so only code can close this dialog.
        setBackCancel(false);
        setClickCancel(false);
        statusText = findViewById(2131165355);
        rocketView = findViewById(2131165354);
    }

    @Override
    public String getDlgId()
    {
        return "connect_dlg";
    }

    public void animateFade(boolean fadeOut) {
        float startAlpha = 1.0F;
        // Only the end alpha depends on fadeOut; the start is always fully opaque.
        float endAlpha = fadeOut ? 0.0F : 1.0F;
        AnimatorFactory animator = AnimatorFactory.ofFloat(this, "alpha", new float[]{startAlpha, endAlpha});
        ((BaseAnimator) animator).setDuration(1000L);
        animator.addListener(new AnimEndListener(this));
        animator.start();
    }

    public void showDeviceInfo(boolean selfService, DeviceInfo info)
    {
        // selfService chooses between two format strings; each gets the device name, wrapped by
        // colorText in the given colour, as its argument before the HTML is parsed.
        int resId = selfService ? 2131559167 : 2131559206;
        String text = String.format(FileUtils.prepareHtml(context.getString(resId)),
                FileUtils.colorText("#6EEDFF", info.name));
        // The rocket is reset first so one left over from an earlier connection is idle again
        // before the dialog fades in from fully transparent over 300 ms.
        rocketView.reset();
        statusText.setText(Html.fromHtml(text));
        AnimatorFactory animator = AnimatorFactory.ofFloat(this, "alpha", new float[]{0.0F, 1.0F});
        ((BaseAnimator) animator).setDuration(300L);
        animator.start();
    }

    /**
     * Despite its name this starts the rocket launch; the view stores the listener and calls
     * onFinish when the launch ends or when its images could not be loaded.
     */
    public void setFinishListener(FinishListener listener)
    {
        rocketView.startAnimation(listener);
    }

}
