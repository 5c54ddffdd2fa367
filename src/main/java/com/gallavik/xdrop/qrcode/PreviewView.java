package com.gallavik.xdrop.qrcode;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gallavik.xdrop.AutoFocusListener;
import com.gallavik.xdrop.PreviewTask;
import com.gallavik.xdrop.TaskExecutor;

/**
 * Camera preview surface of the QR scanner. Owns the back camera while it is open, shows its
 * preview and keeps it focusing; frames are handed to the preview callback set by the scan
 * controller.
 */
public class PreviewView extends SurfaceView implements SurfaceHolder.Callback {
    /** Delay between two auto-focus requests. */
    private static final long FOCUS_INTERVAL_MS = 2000L;

    public Camera camera;
    public boolean previewing;
    public boolean surfaceReady;
    public Camera.PreviewCallback previewCallback;
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            requestFocus(camera);
        }
    };

    public PreviewView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    /** Opens the back-facing camera (or the first one); returns false when none can be opened. */
    public synchronized boolean openCamera() {
        if (camera != null) {
            return true;
        }
        try {
            int count = Camera.getNumberOfCameras();
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            camera = count > 0 ? Camera.open(id) : Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        return camera != null;
    }

    /** Stops the preview and releases the camera. */
    public synchronized void closeCamera() {
        stopPreview();
        Camera c = camera;
        camera = null;
        if (c != null) {
            try {
                c.release();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Sets the callback that gets the next preview frame; it asks for further frames itself. */
    public synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        if (camera != null && previewing) {
            try {
                camera.setOneShotPreviewCallback(callback);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Starts the preview on this surface once both the camera and the surface are ready. */
    public synchronized void startPreview() {
        Camera c = camera;
        if (c == null || previewing || !surfaceReady) {
            return;
        }
        try {
            c.setDisplayOrientation(com.gallavik.xdrop.DisplayUtils.isPortrait() ? 90 : 0);
            c.setPreviewDisplay(getHolder());
            c.startPreview();
            previewing = true;
            if (previewCallback != null) {
                c.setOneShotPreviewCallback(previewCallback);
            }
            requestFocus(c);
        } catch (Exception e) {
            previewing = false;
        }
    }

    public synchronized void stopPreview() {
        removeCallbacks(focusRunnable);
        Camera c = camera;
        if (c == null || !previewing) {
            previewing = false;
            return;
        }
        try {
            c.cancelAutoFocus();
            c.setOneShotPreviewCallback(null);
            c.stopPreview();
        } catch (RuntimeException ignored) {
        }
        previewing = false;
    }

    private void requestFocus(Camera c) {
        if (c == null || !previewing) {
            return;
        }
        try {
            c.autoFocus(new AutoFocusListener(this));
        } catch (RuntimeException e) {
            // fixed-focus cameras: try again later
            handleAutoFocus();
        }
    }

    /** After each focus attempt the next one is scheduled, as long as the preview runs. */
    public void handleAutoFocus() {
        removeCallbacks(focusRunnable);
        if (previewing) {
            postDelayed(focusRunnable, FOCUS_INTERVAL_MS);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            TaskExecutor.executeSerial(new PreviewTask(this, 0));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null && holder.getSurface() != null) {
            // the surface changed: restart the preview on it
            TaskExecutor.executeSerial(new PreviewTask(this, 0));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopPreview();
    }
}
