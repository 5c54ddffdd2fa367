package com.gallavik.xdrop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** On/off switch of the settings rows. */
public class CapButton extends Switch {

    public CapButton(Context context) {
        super(context);
    }

    public CapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the state without the sliding animation (used when a row is bound). The change
     * listener is still told, so callers compare with their own state.
     */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }
}
