package com.gallavik.xdrop;

import android.animation.ValueAnimator;
import android.hardware.Camera;

import java.lang.ref.Reference;

/**
 * The scan controller of a QR scanner view: holds the camera and the latest preview frame, runs
 * the decoder on frames (through DispatchTask kind 1) and the zoom animator.
 */
public final class ScanAnimator implements Camera.PreviewCallback {
    public long startTime;
    /** 0 idle, 1 decoding a frame, 2 a code was read. */
    public int state;
    public ScanOptionsBuilder options;
    /** The ScanViewProvider, held weakly. */
    public Reference<?> providerRef;
    public ValueAnimator animator;
    public Camera camera;
    public byte[] previewData;
    /** Text of the last code read, or null. */
    public String decodedText;

    /**
     * Decodes a luminance frame (the Y plane of an NV21 preview) of the given size with this
     * controller's hints. Returns the decoded text as a PortalName, or null when no code is read.
     */
    public PortalName decode(byte[] frame, int width, int height) {
        YuvCrop source = new YuvCrop(frame, width, height, width, height);
        try {
            DecodeResult result = QrCodeReader.decode(source, options == null ? null : options.hints);
            return new PortalName(result.text, 0);
        } catch (OptionalTraceException e) {
            return null;
        }
    }

    /** Takes a preview frame and decodes it off the main thread. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (state == 2 || data == null) {
            return;
        }
        this.camera = camera;
        this.previewData = data;
        state = 1;
        TaskExecutor.execute(new DispatchTask(this));
    }

    /**
     * Called with the decode result of a frame (null when nothing was read): keeps the text,
     * hands it to the view's scan callback and stops, or asks the camera for the next frame.
     */
    public void onDecoded(PortalName result) {
        if (result != null) {
            decodedText = result.portal;
            state = 2;
            // the view's scan callback (QrScanPage) takes the text on
            Object provider = providerRef == null ? null : providerRef.get();
            com.gallavik.xdrop.qrcode.QRCodeView view = provider instanceof ScanViewProvider ? ((ScanViewProvider) provider).getQRCodeView() : null;
            if (view != null && view.scanCallback != null) {
                view.scanCallback.onScanned(decodedText);
            }
            return;
        }
        state = 0;
        Camera camera = this.camera;
        if (camera != null) {
            try {
                camera.setOneShotPreviewCallback(this);
            } catch (RuntimeException ignored) {
                // the camera was released meanwhile
            }
        }
    }
}
