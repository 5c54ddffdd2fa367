package com.gallavik.xdrop;

import com.gallavik.xdrop.qrcode.PreviewView;
import com.gallavik.xdrop.qrcode.QRCodeView;

/**
 * Camera work of a QR scan controller, queued on the serial executor so it never runs on the main
 * thread nor overlaps. Mode 0 brings the camera in line with the scan view (scanning while the
 * view is attached and shown, released otherwise), 1 releases the camera and resets the
 * controller, 2 pauses scanning (stops the preview, keeps the camera).
 */
public final class ControllerTask extends BaseTask2 {
    public final ScanAnimator controller;
    public final int mode;

    public ControllerTask(ScanAnimator controller, int mode) {
        this.controller = controller;
        this.mode = mode;
    }

    private PreviewView previewView() {
        Object provider = controller.providerRef == null ? null : controller.providerRef.get();
        return provider instanceof ScanViewProvider ? ((ScanViewProvider) provider).getPreviewView() : null;
    }

    @Override
    public final void execute() {
        PreviewView preview = previewView();
        switch (mode) {
            case 0: {
                if (preview == null) {
                    return;
                }
                QRCodeView view = ((ScanViewProvider) controller.providerRef.get()).getQRCodeView();
                if (view != null && view.isAttachedToWindow() && view.isShown()) {
                    controller.state = 0;
                    controller.decodedText = null;
                    controller.startTime = System.currentTimeMillis();
                    if (preview.openCamera()) {
                        controller.camera = preview.camera;
                        preview.setPreviewCallback(controller);
                        preview.startPreview();
                    }
                } else {
                    preview.closeCamera();
                    controller.camera = null;
                    controller.previewData = null;
                }
                return;
            }
            case 1:
                if (preview != null) {
                    preview.closeCamera();
                }
                controller.camera = null;
                controller.previewData = null;
                controller.decodedText = null;
                controller.state = 0;
                controller.startTime = 0L;
                return;
            default:
                if (preview != null) {
                    preview.setPreviewCallback(null);
                    preview.stopPreview();
                }
                controller.previewData = null;
                return;
        }
    }
}
