/*
 * Timeout that passes each overridden call to a delegate and returns the delegate's result. The
 * delegate is a public field, so an owner can replace it, for example with Timeout.NONE. Callers
 * keep holding the same wrapper while the real timing moves elsewhere or stops.
 */
package com.gallavik.xdrop;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

/** A {@link Timeout} which forwards calls to another. */
public final class ForwardingTimeout extends Timeout {
  /**
   * ChunkedSink.close reassigns this to detach from the connection's timeout.
   */
  public Timeout delegate;

  public ForwardingTimeout(Timeout delegate) {
    // A null delegate is rejected here, since every forwarded call would otherwise fail later.
    if (delegate == null) throw new IllegalArgumentException("delegate == null");
    this.delegate = delegate;
  }

  @Override
  public final Timeout clearDeadline() {
    return delegate.clearDeadline();
  }

  @Override
  public final Timeout clearTimeout() {
    return delegate.clearTimeout();
  }

  @Override
  public final long timeoutNanos() {
    return delegate.timeoutNanos();
  }

  @Override
  public final Timeout deadlineNanoTime(long deadlineNanoTime) {
    return delegate.deadlineNanoTime(deadlineNanoTime);
  }

  @Override
  public final boolean hasDeadline() {
    return delegate.hasDeadline();
  }

  @Override
  public final void throwIfReached() throws InterruptedIOException {
    delegate.throwIfReached();
  }

  @Override
  public final Timeout timeout(long timeout, TimeUnit unit) {
    return delegate.timeout(timeout, unit);
  }
}
