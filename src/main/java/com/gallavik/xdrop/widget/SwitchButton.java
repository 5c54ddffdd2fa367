package com.gallavik.xdrop.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The on/off switch of the developer settings screen; the same switch as the settings rows. */
public class SwitchButton extends CapButton {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
