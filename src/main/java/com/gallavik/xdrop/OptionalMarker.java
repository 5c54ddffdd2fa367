package com.gallavik.xdrop;

/**
 * The QR scanner's callback (QRCodeView.scanCallback): gets the text of each code the scanner
 * reads (see ScanAnimator.onDecoded).
 */
public interface OptionalMarker {
    void onScanned(String text);
}
