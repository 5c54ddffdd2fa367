/*
 * Base for dialogs drawn as an in-window FrameLayout. Each constructor calls init, which stores
 * the context, applies a background attribute and routes clicks on the whole view to a
 * DlgClickListener built on this instance. Subclasses supply an id through getDlgId and adjust the
 * clickCancel, backCancel and fullScreen flags, which default to closable by click, closable by
 * back key and not full screen. listener holds the callback given to setListener.
 */
package com.gallavik.xdrop.share.dlg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallavik.xdrop.DlgCallback;
import com.gallavik.xdrop.DlgClickListener;
import com.gallavik.xdrop.ViewUtils;

/**
 * Description:共享服务一些弹窗的基类
 *
 */

public abstract class BaseDlg extends FrameLayout {

    public boolean clickCancel = true;//设置是否可以通过点击关闭弹窗

    public boolean backCancel = true;//设置是否可以通过返回键关闭

    public boolean fullScreen = false;

    public DlgCallback listener;

    public Context context;

    public BaseDlg(@NonNull Context context) {
        super(context);
        init(context);
    }

    public abstract String getDlgId();

    /**
     * Final, so subclasses cannot change the setup shared by all three constructors.
     */
    public final void init(Context context) {
        this.context = context;
        ViewUtils.applyBackgroundAttr(this, 2130968689);
        setOnClickListener(clickListener);
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onDismiss() {
    }

    /**
     * Field initializers run after super() returns and before the constructor body, so this is
     * already set when init passes it to setOnClickListener.
     */
    public OnClickListener clickListener = new DlgClickListener(BaseDlg.this);

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setBackCancel(boolean backCancel) {
        this.backCancel = backCancel;
    }

    public void setClickCancel(boolean clickCancel) {
        this.clickCancel = clickCancel;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setListener(DlgCallback listener) {
        this.listener = listener;
    }

    public boolean isBackCancel() {
        return backCancel;
    }

    public BaseDlg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseDlg(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
