package com.gallavik.xdrop;

import android.animation.ValueAnimator;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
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
 
 /**
  * The scanner read a code. A phone's hotspot code (see HotspotSharePage) is joined: the scan page
  * stops and hands over to the scan presenter (UiActionTask case 3), which connects to it. Any
  * other text is passed over and scanning goes on.
  */
 @Override
 public final void onScanned(String text) {
  DeviceInfo2 device = deviceOf(text);
  if (device == null) {
   if (qrCodeView != null && !destroyed) {
    TaskExecutor.executeSerial(new ControllerTask(qrCodeView.scanController, 1));
   }
   return;
  }
  TaskExecutor.runOnUi(new UiActionTask(this, new ConfirmListener(3, device), 3));
  if (host instanceof FoundFragment && ((FoundFragment) host).presenter instanceof ScanPresenter) {
   ScanPresenter.onDeviceClick((ScanPresenter) ((FoundFragment) host).presenter, device);
  }
 }

 /**
  * The phone a hotspot code names: t=1; d=1 its hotspot (sid the SSID, nm/ps its name and password
  * in URL-safe Base64, ip as dotted or 8 hex digits, pi the port) or d=2 the Wi-Fi network it is on
  * (sid, ip, pi). Null for any other text.
  */
 public static DeviceInfo2 deviceOf(String text) {
  try {
   Uri uri = Uri.parse(text);
   String kind = uri.getQueryParameter("d");
   String sid = uri.getQueryParameter("sid");
   if (!"1".equals(uri.getQueryParameter("t")) || TextUtils.isEmpty(sid) || !("1".equals(kind) || "2".equals(kind))) {
    return null;
   }
   String name = uri.getQueryParameter("nm");
   String password = uri.getQueryParameter("ps");
   DeviceInfo2 device = new DeviceInfo2(sid, name == null ? sid : new String(Base64.decode(name, Base64.URL_SAFE), "utf-8"), 0);
   device.type = "1".equals(kind) ? 1 : 2;
   device.ssid = sid;
   device.password = password == null ? null : new String(Base64.decode(password, Base64.URL_SAFE), "utf-8");
   device.passwordSource = "qrcode";
   device.transport = "wifi";
   String ip = uri.getQueryParameter("ip");
   if (ip != null && ip.matches("[0-9a-fA-F]{8}")) {
    long v = Long.parseLong(ip, 16);
    ip = (v >> 24 & 0xFF) + "." + (v >> 16 & 0xFF) + "." + (v >> 8 & 0xFF) + "." + (v & 0xFF);
   }
   device.address = ip;
   String port = uri.getQueryParameter("pi");
   device.port = DisplayUtils.isInteger(port) ? Integer.parseInt(port.trim()) : 0;
   return device;
  } catch (Exception e) {
   return null;
  }
 }

 public QrScanPage(FragmentActivity activity, FrameLayout container,
  IntHolder pendingOptionalTasks, int index, boolean requestLayout) {
  super(activity, container, pendingOptionalTasks, index, requestLayout);
 }
}
