/*
 * Supplies the three views a QR scan screen needs: preview, viewfinder overlay and code view.
 */
package com.gallavik.xdrop;

import com.gallavik.xdrop.qrcode.PreviewView;
import com.gallavik.xdrop.qrcode.QRCodeView;
import com.gallavik.xdrop.qrcode.ViewfinderView;

public interface ScanViewProvider {
 /**
  * 返回相机预览视图
  */
 PreviewView getPreviewView();

 ViewfinderView getFinderView();

 QRCodeView getQRCodeView();
}
