/*
 * An OutputStream that buffers writes in a 64 KiB array borrowed from a BytePool and passes full
 * chunks to the wrapped file stream. The buffer is written out whenever it fills, on flush, and on
 * close. After close the array goes back to the pool and the field is cleared, so any later write
 * would fail.
 */
package com.gallavik.xdrop;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PooledBufferedOutputStream extends OutputStream {
    public final OutputStream out;
    public byte[] buffer;
    public int count;
    public final BytePool pool;

    public PooledBufferedOutputStream(FileOutputStream fileOutputStream, BytePool byteArrayPool) {
        this.out = fileOutputStream;
        this.pool = byteArrayPool;
        this.buffer = (byte[]) byteArrayPool.get(65536, byte[].class);
    }

    @Override
    public final void close() throws IOException {
        OutputStream outputStream = this.out;
        try {
            // Close flushes first. The wrapped stream is closed even if the flush throws.
            flush();
        } finally {
            outputStream.close();
        }
        byte[] pooled = this.buffer;
        if (pooled != null) {
            this.pool.put(pooled);
            // Clearing the field means a second close does not return the same array to the pool
            // again.
            this.buffer = null;
        }
    }

    @Override // java.io.OutputStream, java.io.Flushable
    public final void flush() throws IOException {
        int buffered = this.count;
        OutputStream outputStream = this.out;
        if (buffered > 0) {
            outputStream.write(this.buffer, 0, buffered);
            this.count = 0;
        }
        outputStream.flush();
    }

    @Override
    public final void write(int value) throws IOException {
        byte[] bytes = this.buffer;
        int position = this.count;
        int newCount = position + 1;
        this.count = newCount;
        bytes[position] = (byte) value;
        // As soon as the buffer is full it is written out and reset, so count stays below the
        // buffer length between calls.
        if (newCount == bytes.length && newCount > 0) {
            this.out.write(bytes, 0, newCount);
            this.count = 0;
        }
    }

    @Override
    public final void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    @Override
    public final void write(byte[] data, int offset, int length) throws IOException {
        int min;
        int written = 0;
        do {
            int remaining = length - written;
            int position = offset + written;
            int buffered = this.count;
            OutputStream outputStream = this.out;
            // When the buffer is empty and the remaining data is at least one buffer long, it is
            // written directly without copying.
            if (buffered == 0 && remaining >= this.buffer.length) {
                outputStream.write(data, position, remaining);
                return;
            }
            // Copies as much as fits. For example, with 65000 of 65536 bytes already buffered and
            // 1000 bytes to write, 536 bytes fill the buffer and it is written out. The next pass
            // copies the remaining 464 bytes.
            min = Math.min(remaining, this.buffer.length - buffered);
            System.arraycopy(data, position, this.buffer, this.count, min);
            int newCount = this.count + min;
            this.count = newCount;
            written += min;
            byte[] bytes = this.buffer;
            if (newCount == bytes.length && newCount > 0) {
                outputStream.write(bytes, 0, newCount);
                this.count = 0;
            }
        } while (written < length);
    }
}
