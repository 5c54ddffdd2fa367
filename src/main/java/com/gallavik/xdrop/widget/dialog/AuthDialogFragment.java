package com.gallavik.xdrop.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.AuthDialogClickListener;

/**
 * Confirmation for an authorization prompt: the positive button calls onAction() on the
 * controller (the callback set by the caller), the other one cancels.
 */
public class AuthDialogFragment extends ConfirmDialogFragment {

    public AuthDialogFragment(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (controller == null) {
            // The caller hands its listener in as callback; the click listener answers the
            // controller.
            controller = callback;
            callback = null;
        }
        if (positiveButton != null) {
            positiveButton.setOnClickListener(new AuthDialogClickListener(this, 0));
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(new AuthDialogClickListener(this, 1));
        }
        return view;
    }
}
