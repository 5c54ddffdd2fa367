package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out PlayerControllers and keeps one of them in front: attaching a controller holds
 * (pauses) whichever one played before, so two views never sound at once.
 */
public final class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    private final List<PlayerController> pool = new ArrayList<>();
    private PlayerController current;

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** A controller from the pool (reused when fresh is false and one is free), else a new one. */
    public synchronized PlayerController obtain(boolean fresh) {
        if (!fresh && !pool.isEmpty()) {
            return pool.remove(pool.size() - 1);
        }
        return new PlayerController();
    }

    /** Makes controller the front one; the previous front controller is held. */
    public synchronized void attach(PlayerController controller) {
        if (controller == null || controller == current) {
            return;
        }
        if (current != null) {
            current.stop();
        }
        current = controller;
    }

    /** Frees controller's MediaPlayer and keeps the controller for reuse. */
    public synchronized void recycle(PlayerController controller) {
        if (controller == null) {
            return;
        }
        if (controller == current) {
            current = null;
        }
        controller.playCallback = null;
        controller.bufferingListener = null;
        controller.sizeChangedListener = null;
        controller.release();
        if (!pool.contains(controller)) {
            pool.add(controller);
        }
    }
}
