/*
 * Hosts the camera scanning screen. It inflates a layout holding a viewfinder and a flash button,
 * puts a camera preview beneath them, and plays an entry animation that runs from the display
 * height down to zero. A ScanAnimator is built here with a weak reference back to this view. The
 * flash button reaches the preview through that reference, so the getters this view exposes are
 * what the controller sees. Detaching from the window cancels both animators and queues a
 * ControllerTask on the serial executor.
 */
package com.gallavik.xdrop.qrcode;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.AndroidUtils;
import com.gallavik.xdrop.AnimationUpdater2;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.BarcodeDecodeHints;
import com.gallavik.xdrop.ButtonListeners;
import com.gallavik.xdrop.ControllerTask;
import com.gallavik.xdrop.FlashIconRunnable;
import com.gallavik.xdrop.OptionalMarker;
import com.gallavik.xdrop.ScanAnimator;
import com.gallavik.xdrop.ScanOptionsBuilder;
import com.gallavik.xdrop.ScanViewProvider;
import com.gallavik.xdrop.TaskExecutor;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class QRCodeView extends FrameLayout implements ScanViewProvider, View.OnClickListener {
    public final PreviewView previewView;
    public final ViewfinderView finderView;
    public final ImageView flashButton;
    public OptionalMarker scanCallback;
    /**
     * Tracks what the flash icon shows. onClick flips it even when no camera is open to switch,
     * and setFlashButtonVisible resets it to false.
     */
    public boolean flashOn;
    public final ValueAnimator scanLineAnimator;
    public static final int DEFAULT_STATE = 0;
    public final ScanAnimator scanController;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.qr_code_view, this);

        previewView = new PreviewView(context);
        previewView.setId(R.id.qrcode_camera_preview);
        // Index 0 makes the preview the first child, so FrameLayout draws it behind the inflated
        // viewfinder and flash button.
        addView(previewView, 0);
        finderView = findViewById(R.id.viewfinder_view);

        ScanAnimator controller = new ScanAnimator();
        controller.startTime = 0L;
        controller.state = 0;
        controller.options = new ScanOptionsBuilder();
        controller.options.setHints(BarcodeDecodeHints.HINTS_CONTAINER);
        // Held weakly so the controller does not keep this view alive; onClick therefore checks
        // get() for null before using it.
        controller.providerRef = new WeakReference<>(this);
        scanController = controller;

        flashButton = findViewById(R.id.btn_flash);
        flashButton.setOnClickListener(this);

        // The update listener also gets only a weak reference, so the running animation does not
        // hold the view.
        WeakReference<QRCodeView> reference = new WeakReference<>(this);
        // reading the field loads AndroidUtils' static state
        SparseArray sparseArray = AndroidUtils.versionNames;
        // slides from the bottom of the screen up to its place
        scanLineAnimator = ValueAnimator.ofFloat(AppContext.context.getResources().getDisplayMetrics().heightPixels, 0f);
        scanLineAnimator.setDuration(600L);
        scanLineAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scanLineAnimator.addUpdateListener(new AnimationUpdater2(3, reference));
        // Starts at once from the constructor; onDetachedFromWindow cancels it if the view leaves
        // the window before the 600 ms run ends.
        scanLineAnimator.start();
    }

    public void setScanCallback(OptionalMarker scanCallback) {
        this.scanCallback = scanCallback;
    }

    public final void setFlashButtonVisible(boolean visible) {
        if (flashButton == null)
            return;
        // Reset on every call, even when visibility does not change, so the next click always
        // takes the turn-on branch.
        flashOn = false;
        // The icon change is posted to the view's message queue rather than applied inline. Tag 0
        // is posted when showing and 1 when hiding, and only when the current visibility differs:
        // an INVISIBLE button still counts as not shown.
        if (visible && flashButton.getVisibility() != VISIBLE) {
            post(new FlashIconRunnable(this, 0));
        } else if (!visible && flashButton.getVisibility() != GONE) {
            post(new FlashIconRunnable(this, 1));
        }
    }

    @Override
    public ViewfinderView getFinderView() {
        return finderView;
    }

    @Override
    public PreviewView getPreviewView() {
        return previewView;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() != R.id.btn_flash)
            return;
        try {
            // The icon and flashOn change together whether or not a camera is open, so they follow
            // the requested state rather than the torch itself.
            if (flashOn) {
                flashButton.setImageResource(R.drawable.flash_off);
                // The preview is found through the controller's weak reference rather than the
                // field, and the torch is switched only while that preview reports its camera
                // open.
                Reference<?> providerRef = scanController.providerRef;
                if (providerRef != null) {
                    ScanViewProvider provider = (ScanViewProvider) providerRef.get();
                    if (provider != null) {
                        PreviewView preview = provider.getPreviewView();
                        if (preview != null && preview.isCameraOpened()) {
                            ButtonListeners.switchFlashlight(false, preview.camera);
                        }
                    }
                }
                flashOn = false;
            } else {
                flashButton.setImageResource(R.drawable.flash_on);
                Reference<?> providerRef = scanController.providerRef;
                if (providerRef != null) {
                    ScanViewProvider provider = (ScanViewProvider) providerRef.get();
                    if (provider != null) {
                        PreviewView preview = provider.getPreviewView();
                        if (preview != null && preview.isCameraOpened()) {
                            ButtonListeners.switchFlashlight(true, preview.camera);
                        }
                    }
                }
                flashOn = true;
            }
        } catch (Exception ignore) {}
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scanLineAnimator != null)
            scanLineAnimator.cancel();
        if (scanController != null) {
            if (scanController.animator != null)
                scanController.animator.cancel();
            // Queued only after both animators are cancelled, and handed to the serial executor
            // instead of being run on this call.
            TaskExecutor.executeSerial(new ControllerTask(scanController, 0));
        }
    }

    @Override
    public QRCodeView getQRCodeView() {
        return this;
    }
}
