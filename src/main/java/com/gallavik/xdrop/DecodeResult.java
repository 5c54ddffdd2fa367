package com.gallavik.xdrop;

import java.util.List;

/**
 * What a reader got out of a barcode. Readers fill text, raw bytes, points and format; the symbol
 * decoders fill raw bytes, text, byte segments and the error correction level.
 */
public class DecodeResult {
    public final String text;
    public final byte[] rawBytes;
    public ChannelPoint[] resultPoints;
    public final BarcodeFormat format;
    public final List byteSegments;
    public final String ecLevel;
    public final long timestamp;

    public DecodeResult(String text, byte[] rawBytes, ChannelPoint[] resultPoints, BarcodeFormat format) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.resultPoints = resultPoints;
        this.format = format;
        this.byteSegments = null;
        this.ecLevel = null;
        this.timestamp = System.currentTimeMillis();
    }

    public DecodeResult(byte[] rawBytes, String text, List byteSegments, String ecLevel) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.resultPoints = null;
        this.format = null;
        this.byteSegments = byteSegments;
        this.ecLevel = ecLevel;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return text;
    }
}
