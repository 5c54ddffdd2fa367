/*
 * Plain holder pairing a view with its position, tag and label; position starts at -1.
 */
package com.gallavik.xdrop;

import android.view.View;

public class ViewItem {
    public int position;
    public View view;
    public Object tag;
    public String label;

    public ViewItem() {
        position = -1;
    }
}
