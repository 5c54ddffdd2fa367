package com.gallavik.xdrop;

import android.animation.TimeInterpolator;

/**
 * How a radar dot fades after the sweep passed it: 1 at the sweep's leading edge, dropping fast
 * (quadratic) towards its trailing edge.
 */
public final class PointCache implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        float x = Math.max(0f, Math.min(1f, input));
        return x * x;
    }
}
