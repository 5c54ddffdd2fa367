package com.gallavik.xdrop;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.qrcode.QRCodeView;
import com.gallavik.xdrop.trans.found.FoundFragment;

/**
 * Dialog page hosting the QR scanner. Controller work is queued as ControllerTask on the serial
 * executor, in the order each callback posts it.
 */
public final class QrScanPage extends DialogScreen implements OptionalMarker {
 
 public QRCodeView qrCodeView;

 @Override
 public final int getLayoutRes() {
  return R.layout.qrscan_page;
 }

 @Override
 public final String getTitle() {
  return activity.getResources().getString(R.string.share_discover_connect_scan_qrcode_tip);
 }

 @Override
 public final void bindViews() {
  // The scan view must exist in qrscan_page, and this page is registered as its callback before
  // any controller task is queued.
  qrCodeView = (QRCodeView) container.findViewById(R.id.qr_scan_view);
  qrCodeView.setScanCallback(this);

  ScanAnimator ctr = qrCodeView.scanController;
  if (ctr != null) {
   TaskExecutor.executeSerial(new ControllerTask(ctr, 1));
  }
 }

 @Override
 public final void onShow() {
  // Set even when the scan view is not bound yet.
  visible = true;
  if (qrCodeView != null) {
   ScanAnimator ctr = qrCodeView.scanController;
   if (ctr != null) {
    ValueAnimator animator = ctr.animator;
    if (animator != null) {
     // The running animator is cancelled before the controller task is queued, on both show and
     // hide.
     animator.cancel();
    }
    TaskExecutor.executeSerial(new ControllerTask(ctr, 0));
   }
  }
 }

 @Override
 public final boolean dismissTopDialog() {
  // While a dialog controller is set, back switches the found fragment to mode 1 and consumes the
  // event instead of the default dismissal.
  if (dialogController != null) {
   ((FoundFragment) dialogController).switchMode(1);
   return true;
  }
  return super.dismissTopDialog();
 }

 @Override
 public final void onHide() {
  if (qrCodeView != null) {
   ScanAnimator ctr = qrCodeView.scanController;
   if (ctr != null) {
    ValueAnimator animator = ctr.animator;
    if (animator != null) {
     animator.cancel();
    }
    TaskExecutor.executeSerial(new ControllerTask(ctr, 2));
   }
  }
 }
 
 @Override
 public final void onDestroy() {
  if (qrCodeView != null) {
   ScanAnimator ctr = qrCodeView.scanController;
   if (ctr != null) {
    TaskExecutor.executeSerial(new ControllerTask(ctr, 1));
   }
  }
 }
 
 public QrScanPage(FragmentActivity activity, FrameLayout container,
  IntHolder pendingOptionalTasks, int index, boolean requestLayout) {
  super(activity, container, pendingOptionalTasks, index, requestLayout);
 }
}
