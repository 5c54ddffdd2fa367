/*
 * Timeout whose setters ignore their arguments and return this and whose cancel does nothing, so
 * chained calls have no effect.
 */
package com.gallavik.xdrop;

import java.util.concurrent.TimeUnit;

public final class NoOpTimeout extends Timeout {
  public NoOpTimeout() {
  }

  @Override
  public final Timeout setTimeout(long duration) {
    return this;
  }

  @Override
  public final void cancel() {
  }

  @Override
  public final Timeout setTimeoutUnit(long duration, TimeUnit timeUnit) {
    return this;
  }
}
