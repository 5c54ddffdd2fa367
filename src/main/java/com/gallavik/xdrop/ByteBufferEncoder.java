package com.gallavik.xdrop;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes source data held in a ByteBuffer to a disk cache file. Type 0 is the only type the app
 * registers.
 */
public final class ByteBufferEncoder implements FileWriter {
    private static final String TAG = "ByteBufferEncoder";

    public final int type;

    public ByteBufferEncoder(int type) {
        this.type = type;
    }

    @Override
    public boolean writeToFile(Object data, File file, Options options) {
        if (!(data instanceof ByteBuffer)) {
            return false;
        }
        try {
            ByteBufferUtils.writeBuffer((ByteBuffer) data, file);
            return true;
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Failed to write data", e);
            }
            return false;
        }
    }
}
