package com.gallavik.xdrop;

/**
 * The Codabar reader's name for {@link DecodeResult}.
 */
public final class ScanResult extends DecodeResult {

    public ScanResult(String text, byte[] rawBytes, ChannelPoint[] resultPoints, BarcodeFormat format) {
        super(text, rawBytes, resultPoints, format);
    }
}
