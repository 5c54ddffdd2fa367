/*
 * Memory-maps a whole file read-only, and writes a ByteBuffer out to a file. On both the success
 * and failure paths the FileChannel and the RandomAccessFile are closed, and close errors are
 * swallowed.
 */
package com.gallavik.xdrop;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ByteBufferUtils {
    public static final int DEFAULT_VALUE = 0;
    /** Size of the scratch buffer for stream copies (16 KiB). */
    public static final int BUFFER_SIZE = 16384;
    private static final AtomicReference<byte[]> tempBuffer = new AtomicReference<>();

    public static MappedByteBuffer mapFile(File file) throws IOException {
        FileChannel channel = null;
        RandomAccessFile raf = null;
        try {
            long length = file.length();
            // A MappedByteBuffer is indexed by int, so files over Integer.MAX_VALUE bytes cannot
            // be mapped in one piece. File.length() also returns 0 for a missing file, so a
            // missing file is rejected by the next branch.
            if (length > 2147483647L) {
                throw new IOException("File too large to map into memory");
            } else if (length == 0) {
                throw new IOException("File unsuitable for memory mapping");
            } else {
                raf = new RandomAccessFile(file, "r");
                channel = raf.getChannel();
                // load() brings the mapped pages into memory before returning. Closing the channel
                // afterwards does not invalidate a mapping that already exists, so the buffer
                // stays usable after both closes below.
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, length).load();
                try {
                    channel.close();
                } catch (IOException ignored) {
                }

                try {
                    raf.close();
                } catch (IOException ignored) {
                }

                return buffer;
            }
        } catch (Throwable t) {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }

            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
            throw t;
        }
    }

    /**
     * Resets the caller's buffer to position 0, so bytes 0..limit are written, and leaves the
     * position at the limit afterwards. Truncating to the channel position removes the tail left
     * by an older, longer file (a 10-byte buffer over a 50-byte file leaves 10 bytes).
     * force(false) flushes content without forcing metadata.
     */
    public static void writeBuffer(ByteBuffer data, File destination) throws IOException {
        data.position(0);
        FileChannel channel = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(destination, "rw");
            channel = raf.getChannel();
            channel.write(data);
            channel.truncate(channel.position());
            channel.force(false);
            // The explicit closes let close errors on the normal path propagate. The finally block
            // then closes again, and closing an already-closed channel or file has no effect.
            channel.close();
            raf.close();
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }

            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
