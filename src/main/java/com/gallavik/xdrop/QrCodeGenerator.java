package com.gallavik.xdrop;

import android.graphics.Bitmap;

/**
 * The session screen's name for the QR image maker; see {@link QrCodeUtils#createQrBitmap}.
 */
public final class QrCodeGenerator {

    private QrCodeGenerator() {
    }

    public static Bitmap createQrCode(int size, String content) {
        return QrCodeUtils.createQrBitmap(size, content);
    }
}
