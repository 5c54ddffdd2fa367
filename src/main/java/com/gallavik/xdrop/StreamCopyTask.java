/*
 * Reads a download's input stream into pooled fixed-size buffers. It runs until session.totalSize
 * bytes have been read, the stream ends, or the thread is interrupted. Each filled buffer has its
 * count set and is added to chunkSource.pool. Every exit path sets chunkSource.running to false
 * and sets paused to whether fewer than totalSize bytes were reached. hasData lets the caller tell
 * whether any chunk came through.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StreamCopyTask implements Runnable {
    public final BufferPool chunkSource;
    /**
     * 输入流，读出来保存到 chunkSource 中
     */
    public final InputStream input;
    public final FileDownloader session;
    /**
     * 标识是否至少读到过一次数据
     */
    public final AtomicBoolean hasData;
    public StreamCopyTask(FileDownloader session, BufferPool chunkSource, InputStream input, AtomicBoolean hasData) {
        this.session = session;
        this.chunkSource = chunkSource;
        this.input = input;
        this.hasData = hasData;
    }

    @Override
    public final void run() {
        BufferPool chunkSource = this.chunkSource;
        FileDownloader session = this.session;
        // Counting starts from the session's completed size, so a resumed download reads only the
        // remainder.
        long completed = session.completedSize;
        boolean completedAll;
        try {
            while (completed < session.totalSize && !Thread.currentThread().isInterrupted()) {
                // spin
                FixedByteBuffer buffer = null;
                // Busy-waits until the pool hands out a buffer; take() may return null.
                while (buffer == null) {
                    buffer = chunkSource.take();
                }
                // Each chunk reads the smaller of the remaining bytes and the buffer's capacity.
                // With totalSize 10000 and capacity 4096, the chunks are 4096, 4096 and 1808.
                long expectReadSize = session.totalSize - completed;
                long bufferSize = buffer.capacity;
                if (expectReadSize > bufferSize) {
                    expectReadSize = bufferSize;
                }
                int targetBufferSize = (int) expectReadSize;
                InputStream _input = input;
                byte[] bufferData = buffer.bytes;
                int readSize = 0;
                while (true) {
                    if (readSize < targetBufferSize) {
                        // Keeps reading into the same buffer until it is full. An interrupt after
                        // a successful read stops the fill early and keeps the bytes already read.
                        int _nRead = _input.read(bufferData, readSize, targetBufferSize - readSize);
                        if (_nRead > 0) {
                            readSize += _nRead;
                            if (!Thread.currentThread().isInterrupted()) {
                                continue;
                            }
                        } else {
                            // At end of stream, or on a zero-length read, bytes already collected
                            // are still delivered as a short chunk.
                            if (readSize > 0) {
                                // break byte array read loop
                                break;
                            }
                            // With nothing collected, readSize becomes the read's result. A value
                            // of -1 ends the outer loop, while 0 passes on an empty chunk.
                            readSize = _nRead;
                            break;
                        }
                    }
                    break;
                }
                // A speed sample is taken for every fill attempt, including the final one that
                // hits end of stream.
                session.speedStats.sample();
                if (readSize < 0) {
                    break;
                }
                // Set on the first chunk handed on and never reset, even if that chunk is empty.
                hasData.compareAndSet(false, true);
                buffer.count = readSize;
                completed += readSize;
                chunkSource.pool.add(buffer);
            }
        } catch (InterruptedException | IOException | RuntimeException e) {
            // On these failures the task returns quietly after recording whether all bytes
            // arrived. Other throwables get the same bookkeeping and are rethrown.
            completedAll = completed == session.totalSize;
            chunkSource.running = false;
            chunkSource.paused = !completedAll;
            return;
        } catch (Throwable t) {
            completedAll = completed == session.totalSize;
            chunkSource.running = false;
            chunkSource.paused = !completedAll;
            throw t;
        }
        completedAll = completed == session.totalSize;
        chunkSource.running = false;
        chunkSource.paused = !completedAll;
    }
}
