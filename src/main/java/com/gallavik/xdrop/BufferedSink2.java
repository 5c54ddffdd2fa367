/*
 * Buffers outgoing bytes for one stream and sends them to its connection as data frames, each no
 * larger than the stream's remaining write window. write fills the buffer and emits frames while
 * at least 16384 bytes are pending; flush and close drain what is left. emitBuffer waits on the
 * stream lock until window space opens, and close marks the final frame as end of stream. The
 * closed flag is set by close under the stream lock, and it and finishing end the wait for window
 * space.
 */
package com.gallavik.xdrop;

public final class BufferedSink2 implements DataSink {
	
	public final HttpStream stream;
    
	public final Buffer2 buffer;
    
	public boolean finishing;
    
	public boolean closed;

    public BufferedSink2(HttpStream stream2) {
    	
        this.stream = stream2;
        this.buffer = new Buffer2();
    }
    
    @Override
    public final Timeout timeout() {
    	
        return stream.writeTimeout;
    }

    @Override
    public final void flush() {
    	
        // flush first runs checkOutNotClosed under the stream lock. It then emits frames, flushing
        // the connection after each one, until the buffer is empty; none of these frames is
        // flagged as finished.
        synchronized (stream) {
        	
        	stream.checkOutNotClosed();
        }
        while (buffer.size > 0) {
        	
        	emitBuffer(false);
        	
        	stream.connection.flush();
        }
    }

    @Override
    public final void close() {
    	
        synchronized (stream) {
        	
            if (closed) {
            	
                return;
            }
        }
        final HttpStream stream2 = stream;
        // Unless the stream's sink is already finishing, the last frame must carry the
        // end-of-stream flag. A non-empty buffer is drained with emitBuffer(true); an empty one
        // sends a zero-length frame flagged as finished.
        if (!stream2.sink.finishing) {
        	
        	final Buffer2 buffer2 = buffer;
            
        	if (buffer2.size > 0) {
            	
                while (buffer2.size > 0) {
                	
                	emitBuffer(true);
                }
            } else {
                
            	final HttpStream stream3 = stream2;
                stream3.connection.writeData(stream3.id, true, null, 0);
            }
        }
        synchronized (this.stream) {
        	
            this.closed = true;
        }
        this.stream.connection.flush();
        this.stream.cancelStreamIfNecessary();
    }
    
    @Override
    public final void write(Buffer2 buffer2, long byteCount) {
    	
    	final Buffer2 buffer = this.buffer;
    	
        buffer.write(buffer2, byteCount);
        // Example: a 40000-byte write with a 65535-byte window leaves after one 40000-byte frame.
        // With a 10000-byte window, the second emit waits for more window before the loop can go
        // on.
        while (buffer.size >= 16384) {
        	
        	emitBuffer(false);
        }
    }

	/**
     * Emit one data frame to the connection.
     *
     * @param outFinished true if the last frame is on its way.
     */
    public final void emitBuffer(boolean outFinished) {

    	final long toWrite;
    	synchronized (stream) {
            
        	stream.writeTimeout.enter();
            try {
            	
            	// Waits while the window is spent, but stops waiting once the sink is finishing or
            	// closed or the stream has a non-zero error code. checkOutNotClosed then runs
            	// after the timeout check.
            	while (this.stream.bytesLeftInWriteWindow <= 0L) {
                	
                    if (!finishing && !closed && this.stream.errorCode == 0) {
                    	
                        stream.waitForIo();
                        
                    } else {
                    	
                        break;
                    }
                }
            } finally {
            	
                this.stream.writeTimeout.exitAndThrowIfTimedOut();
            }
            
            this.stream.checkOutNotClosed();
            
            // The window is reserved under the lock, so two emits cannot spend the same bytes.
            // Example: with a 5000-byte window and 12000 bytes buffered, 5000 bytes are sent and
            // the window drops to 0.
            toWrite = Math.min(stream.bytesLeftInWriteWindow, buffer.size);
            stream.bytesLeftInWriteWindow -= toWrite;
        }
    	
        final Buffer2 buffer2 = this.buffer;
        
        this.stream.writeTimeout.enter();
        try {
        	
        	final HttpStream stream2 = this.stream;
        	// The end-of-stream flag is set only when this frame takes everything left in the
        	// buffer. A final emit cut short by the window leaves the flag for a later call.
        	stream2.connection.writeData(stream2.id, outFinished && toWrite == buffer2.size, buffer2, toWrite);
        } finally {
        	
            this.stream.writeTimeout.exitAndThrowIfTimedOut();
        }
    }
}
