/*
 * A Callable that holds the DiskCache lock and, when the writer is set, trims the cache to size
 * and rebuilds it if needsRebuild says so. After a rebuild it sets opCount back to zero, and it
 * returns null.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class FlushTask implements Callable {

	public final DiskCache target;
	
	public FlushTask(DiskCache s) {
		target = s;
	}

	@Override
	public final Object 
	call() throws IOException {
		synchronized (target) {
			if (target.writer != null) {
				target.trimToSize();
				if (target.needsRebuild()) {
					target.rebuild();
					target.opCount = 0;
				}
			}
		}
		return null;
	}
	
}
