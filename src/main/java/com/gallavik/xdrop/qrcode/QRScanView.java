/*
 * Scanner view that inflates a camera preview surface, the FinderSurfaceView overlay and a hidden
 * image, and links the shared QrCamera singleton to the preview surface's lifecycle. When the
 * surface is created, or on resumeScan while it exists, an uninitialized camera is opened by a
 * background task. Otherwise a ScanHandler is built directly. stopScan quits the handler, runs a
 * ScanStopTask and releases the camera, so the next start opens it again. Decoded results go to
 * the CaptureHandler set as handleCallback.
 */
package com.gallavik.xdrop.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallavik.xdrop.CameraOpenTask;
import com.gallavik.xdrop.CaptureHandler;
import com.gallavik.xdrop.QrCamera;
import com.gallavik.xdrop.QrDecodeResult;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ScanHandleCallback;
import com.gallavik.xdrop.ScanHandler;
import com.gallavik.xdrop.ScanResultListener;
import com.gallavik.xdrop.ScanStartTask;
import com.gallavik.xdrop.ScanStopTask;
import com.gallavik.xdrop.ThreadUtils;

// The view for scan QRCode, with viewfinder overlay on
public class QRScanView extends FrameLayout
        implements SurfaceHolder.Callback, ScanResultListener {

    /**
     * True from surfaceCreated until surfaceDestroyed; resumeScan starts the camera only while it
     * is set.
     */
    public boolean surfaceReady = false;
    public ScanHandleCallback handleCallback;
    public FinderSurfaceView viewfinder;
    public SurfaceView surfaceView;
    public ScanHandler handler;
    public ImageView overlayView;

    public QRScanView(Context context) {
        super(context);
        initViews(context);
    }

    public QRScanView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    public QRScanView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initViews(context);
    }

    @Override
    public FinderSurfaceView getViewfinderView() {
        return viewfinder;
    }

    @Override
    public ScanHandler getHandler() {
        return handler;
    }

    @Override
    public void clearViewfinder() {
        viewfinder.clearBitmap();
    }

    @Override
    public void onResult(QrDecodeResult result, Bitmap bitmap) {
        // Results are passed on only when a callback is set and both the result and the bitmap are
        // non-null. The callback must be a CaptureHandler, or the cast throws.
        if ((handleCallback != null) && (result != null) && (bitmap != null)) {
            ((CaptureHandler) handleCallback).handleResult(result, bitmap);
        }
    }

    public void setHandleCallback(ScanHandleCallback callback) {
        handleCallback = callback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated create callback from starting the camera twice for the same
        // surface.
        if (!surfaceReady) {
            surfaceReady = true;
            startCamera(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public void initViews(Context context) {
        // The layout must contain viewfinder_view as a FinderSurfaceView, plus preview_view and
        // focus_view, or the casts or setVisibility fail.
        inflate(context, 2131361956, this);

        viewfinder = (FinderSurfaceView) findViewById(R.id.viewfinder_view);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        overlayView = (ImageView) findViewById(R.id.focus_view);
        overlayView.setVisibility(View.GONE);

        // The QrCamera singleton is created with the application context on first use; later views
        // reuse it.
        if (QrCamera.instance == null) {
            QrCamera.instance = new QrCamera(context.getApplicationContext());
        }

        configureSurface();
    }
    public void configureSurface() {
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // The push-buffers type is what camera preview needed on old Android versions; newer
        // versions set it automatically and ignore this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setKeepScreenOn(true);
        surfaceReady = false;
    }

    /**
     * The camera restarts here only if the surface outlived the pause; otherwise surfaceCreated
     * starts it when the surface returns. The ScanStartTask runs in both cases.
     */
    public void resumeScan() {
        SurfaceView preview = surfaceView;
        if (preview == null) {
            return;
        }

        SurfaceHolder holder = preview.getHolder();
        if (surfaceReady) {
            startCamera(holder);
        }

        ThreadUtils.execute(new ScanStartTask(QRScanView.this));
    }

    public void stopScan() {
        // The handler is quit and dropped first, so initHandler builds a new one on the next
        // start.
        if (handler != null) {
            handler.quit();
            handler = null;
        }

        ThreadUtils.execute(new ScanStopTask(QRScanView.this));

        QrCamera qrCamera = QrCamera.instance;
        if (qrCamera != null) {
            qrCamera.previewCallback = null;
            qrCamera.focusCallback = null;
            Camera camera = qrCamera.camera;
            // Releasing the camera and clearing initialized make the next startCamera reopen it
            // through CameraOpenTask.
            if (camera != null) {
                camera.release();
                qrCamera.initialized = false;
                qrCamera.camera = null;
            }
        }
    }

    /**
     * Synchronized on this view, so starts from surfaceCreated and resumeScan run one at a time.
     */
    public final synchronized void startCamera(SurfaceHolder holder) {
        if (QrCamera.instance == null) {
            return;
        }

        if (!QrCamera.instance.initialized) {
            ThreadUtils.execute(new CameraOpenTask(QRScanView.this, holder));
        } else {
            // Camera already open, just create the handler
            initHandler();
        }
    }

    /**
     * Static hook into initHandler for callers outside this class.
     */
    public static void initHandlerOf(QRScanView qrScanView) {
        qrScanView.initHandler();
    }
    public final void initHandler() {

        // At most one handler exists at a time. If construction throws, the CaptureHandler's host
        // is told to show a camera error and handler stays null.
        if (handler == null) {
            try {
                handler = new ScanHandler(this, null, null);
            } catch (Exception e) {
                if (handleCallback != null) {
                    ((CaptureHandler) handleCallback).host.showCameraError();
                }
            }
        }
    }
}
