/*
 * Gives data to a TaskController callback in one of two ways, picked by type. Type 0 treats data
 * as a File and memory-maps it through ByteBufferUtils.mapFile. Any other type hands data back
 * unchanged. All work happens inside submit, so cancel and execute do nothing. getTaskClass
 * reports ByteBuffer for type 0, or the runtime class of data otherwise.
 */
package com.gallavik.xdrop;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

public final class ByteBufferFileFetcher implements TaskController {
    public final int type;
    public final Object data;
    public ByteBufferFileFetcher(int t, Object d) {
        this.type = t;
        this.data = d;
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void execute() {
    }

    @Override
    public final Class getTaskClass() {
        switch (type) {
            case 0: {
                return ByteBuffer.class;
            }
            default: {
                // Throws NullPointerException if data is null, since getClass is called on it.
                return data.getClass();
            }
        }
    }

    @Override
    public final void submit(Priority priority, ResultCallback2 callback) {
        switch (type) {
            case 0: {
                MappedByteBuffer buffer;
                try {
                    // When type is 0, data must be a File. Any other object fails this cast with
                    // ClassCastException, which the IOException handler below does not catch.
                    buffer = ByteBufferUtils.mapFile((File) this.data);
                } catch (IOException e) {
                    // Logs only when debug logging (level 3) is enabled for this tag. The failure
                    // reaches callback.onFailure either way, and the return keeps onSuccess from
                    // also firing.
                    if (Log.isLoggable("ByteBufferFileLoader", 3)) {
                        Log.d("ByteBufferFileLoader", "Failed to obtain ByteBuffer for file", e);
                    }
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(buffer);
                break;
            }
            default: {
                callback.onSuccess(this.data);
                break;
            }
        }

    }

    @Override
    public final int getPriority() {
        // Both cases return 1, so the priority never depends on type.
        switch (type) {
            case 0: {
                return 1;
            }
            default: {
                return 1;
            }
        }
    }
}
