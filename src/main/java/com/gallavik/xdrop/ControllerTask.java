package com.gallavik.xdrop;

import com.gallavik.xdrop.qrcode.PreviewView;

/**
 * Camera work of a QR scan controller, queued on the serial executor so it never runs on the main
 * thread nor overlaps. Mode 0 closes the scanner (page closed, view detached): the camera is
 * released and the controller reset. Mode 1 starts or resumes scanning: the camera is opened if
 * needed and its preview frames go to the controller. Mode 2 pauses (page hidden, a device was
 * picked): the preview stops, the camera stays open.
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
            case 0:
                if (preview != null) {
                    preview.setPreviewCallback(null);
                    preview.closeCamera();
                }
                controller.camera = null;
                controller.previewData = null;
                controller.decodedText = null;
                controller.state = 0;
                controller.startTime = 0L;
                return;
            case 1:
                if (preview == null) {
                    return;
                }
                controller.state = 0;
                controller.decodedText = null;
                controller.startTime = System.currentTimeMillis();
                if (preview.openCamera()) {
                    controller.camera = preview.camera;
                    preview.setPreviewCallback(controller);
                    preview.startPreview();
                }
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
