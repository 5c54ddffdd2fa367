package com.gallavik.xdrop;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * An interpolator read from a table of evenly spaced values (linear in between). DEFAULT_VALUES
 * is the fast-out-slow-in curve (cubic Bézier 0.4, 0, 0.2, 1) sampled at 201 points, which gives
 * the spinner's sweep its quick start and soft end.
 */
public final class SpinnerSpec implements Interpolator {
    public static final float[] DEFAULT_VALUES = sample(new PathInterpolator(0.4f, 0f, 0.2f, 1f), 201);

    public final float[] values;
    public final float stepSize;
    public final int kind;

    public SpinnerSpec(float[] values, int kind) {
        this.values = values;
        this.kind = kind;
        this.stepSize = 1f / (values.length - 1);
    }

    private static float[] sample(Interpolator curve, int count) {
        float[] table = new float[count];
        for (int i = 0; i < count; i++) {
            table[i] = curve.getInterpolation(i / (float) (count - 1));
        }
        return table;
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) return 1f;
        if (input <= 0f) return 0f;
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
        float quantized = position * stepSize;
        float weight = (input - quantized) / stepSize;
        return values[position] + weight * (values[position + 1] - values[position]);
    }
}
