package com.bumptech.glide;

import android.content.Context;

/**
 * The loader singleton's own type; callers reach it as Glide or as a.
 */
public final class a extends Glide {
    a(Context context) {
        super(context);
    }
}
