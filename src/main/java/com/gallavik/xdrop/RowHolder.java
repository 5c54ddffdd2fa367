/*
 * ViewItem subclass that only adds a public itemView reference.
 */
package com.gallavik.xdrop;

import android.view.View;

public final class RowHolder extends ViewItem {
    public View itemView;
}
