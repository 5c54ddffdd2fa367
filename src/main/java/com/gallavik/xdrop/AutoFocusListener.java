/*
 * Camera autofocus callback that passes each completed focus attempt to the held PreviewView's
 * handleAutoFocus. It ignores the success flag and the reporting camera.
 */
package com.gallavik.xdrop;

import android.hardware.Camera;

import com.gallavik.xdrop.qrcode.PreviewView;

public final class AutoFocusListener implements Camera.AutoFocusCallback {
    public final PreviewView previewView;

    public AutoFocusListener(PreviewView previewView) {
        this.previewView = previewView;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        this.previewView.handleAutoFocus();
    }
}
