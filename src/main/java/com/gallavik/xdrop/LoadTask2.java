/*
 * Task with code 4 that moves the hotspot controller from firstValue to secondValue. When
 * ModeUtils.isSame reports no change it returns early, but the finally block still clears the
 * dispatching flag and flushes pending work.
 */
package com.gallavik.xdrop;

public final class LoadTask2 extends BaseTask3 {

  public final WifiHotspotController controller;

  public final int firstValue;
  public final int secondValue;

  public LoadTask2(WifiHotspotController controller, int val1, int val2) {
    super(4);
    this.controller = controller;
    this.firstValue = val1;
    this.secondValue = val2;
  }

  @Override
  public final void run() {
    try {
      if (ModeUtils.isSame(secondValue, firstValue)) {
        return;
      }

      controller.applyState(firstValue, secondValue);

      synchronized (controller) {
        // The mode is written while holding the controller's lock.
        controller.mode = secondValue;
      }
    } finally {
      // Runs even if applyState throws, so dispatching is always cleared before pending work is
      // flushed.
      controller.dispatching.set(false);
      controller.flushPending();
    }
  }
}
