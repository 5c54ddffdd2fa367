/*
 * Shared state of one transfer: id, payload, byte counts, retries and a cancel flag.
 */
package com.gallavik.xdrop;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TransferTask {
	public final AtomicBoolean cancelled = new AtomicBoolean(false);
	public final Object lock = new Object();
	public String id = null;
	public Object data = null;
	public long length = 0;
	public long bytesDone = 0;
	public int retry = 0;

	/**
	 * Setting the flag before notifyAll lets threads waiting on lock see the cancel when they
	 * wake.
	 */
	public final void cancel() {
		cancelled.set(true);
		synchronized(this.lock) {
			this.lock.notifyAll();
			return;
		}
	}

	@Override
	public String toString() {
		return "[id = " + this.id + ", length = " + this.bytesDone + "/"+this.length +", retry = " + this.retry + ", cancelled = " +this.cancelled.get() + "]";
	}
}
