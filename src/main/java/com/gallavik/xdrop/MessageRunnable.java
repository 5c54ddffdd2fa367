/*
 * Runnable that passes its message code and Serializable payload to the owner's
 * ResourceConfig.handleMessage, reading config only when run.
 */
package com.gallavik.xdrop;

import java.io.Serializable;

public final class MessageRunnable implements Runnable {
  public final Object payload;
  public final MessageOwner owner;
  public final int what;

  public MessageRunnable(MessageOwner owner, int what, Serializable payload) {
    this.owner = owner;
    this.what = what;
    this.payload = payload;
  }

  @Override
  public final void run() {
    ResourceConfig config = this.owner.config;
    Serializable serializable = (Serializable) this.payload;
    config.handleMessage(this.what, serializable);
  }
}
