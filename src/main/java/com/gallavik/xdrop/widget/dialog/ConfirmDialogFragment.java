package com.gallavik.xdrop.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.gallavik.xdrop.ActionCallback;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.base.BaseDialogFragment;

/**
 * Confirmation dialog. Arguments: "title" (optional), "msg", "btn1" (positive button text) and
 * "btn2" (negative button text). The positive button calls onConfirm() and the negative one
 * onReject() on every listener that is set (controller, listener, callback, confirmListener);
 * both then close the dialog. Back or a tap outside calls onCancelled(), and closing calls
 * onDismiss().
 */
public class ConfirmDialogFragment extends BaseDialogFragment {
    /** 1 shows only the positive button; any other value shows both. */
    public int buttonMode = 0;
    /** Same setting as buttonMode, under the names some callers use. */
    public int mode = 0;
    public int type = 0;
    /** Caller's tag for what the dialog asks for; the listeners may read it back. */
    public int requestCode = 0;

    public ActionCallback listener = null;
    public ActionCallback callback = null;
    public ActionCallback confirmListener = null;

    public TextView titleView;
    public TextView messageView;
    public TextView positiveButton;
    public TextView negativeButton;

    public ConfirmDialogFragment(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_confirm_dialog_fragment;
    }

    private int effectiveMode() {
        return buttonMode != 0 ? buttonMode : (mode != 0 ? mode : type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        positiveButton = view.findViewById(R.id.quit_ok);
        negativeButton = view.findViewById(R.id.quit_cancel);

        String title = args.getString("title");
        if (titleView != null) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }
        String msg = args.getString("msg");
        if (messageView != null) {
            messageView.setText(msg == null ? "" : msg);
        }
        String btn1 = args.getString("btn1");
        if (positiveButton != null) {
            positiveButton.setText(TextUtils.isEmpty(btn1) ? activity.getString(android.R.string.ok) : btn1);
            positiveButton.setOnClickListener(v -> onPositive());
        }
        String btn2 = args.getString("btn2");
        if (negativeButton != null) {
            if (effectiveMode() == 1) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(TextUtils.isEmpty(btn2) ? activity.getString(R.string.common_operate_cancel) : btn2);
                negativeButton.setOnClickListener(v -> onNegative());
            }
        }
        return view;
    }

    private ActionCallback[] targets() {
        return new ActionCallback[]{controller, listener, callback, confirmListener};
    }

    /** Positive button: closes the dialog and calls onAction() on each listener. */
    public void onPositive() {
        dismissSafely();
        for (ActionCallback c : targets()) {
            if (c != null) {
                c.onAction();
            }
        }
    }

    /** Negative button: closes the dialog and calls onReject() on each listener. */
    public void onNegative() {
        dismissSafely();
        for (ActionCallback c : targets()) {
            if (c != null) {
                c.onReject();
            }
        }
    }

    @Override
    public void onDialogCancel() {
        for (ActionCallback c : targets()) {
            if (c != null) {
                c.onCancelled();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        for (ActionCallback c : targets()) {
            if (c != null) {
                c.onDismiss();
            }
        }
    }

    /** Shows the dialog; returns false when the activity is gone or both commits failed. */
    public final boolean showSafely(FragmentManager manager, String tag) {
        return tryShow(manager, tag);
    }

    public final boolean showWith(FragmentManager manager, String tag) {
        return tryShow(manager, tag);
    }

    public final void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
