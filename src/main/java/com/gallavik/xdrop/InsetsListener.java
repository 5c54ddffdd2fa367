package com.gallavik.xdrop;

import android.view.View;

/** Receives a view's window insets (through WindowInsetsHandler) and returns the insets left over. */
public interface InsetsListener {
    InsetsSnapshot onApplyWindowInsets(View view, InsetsSnapshot insets);
}
