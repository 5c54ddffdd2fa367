package com.gallavik.xdrop;

public class ButtonListeners {
    public ButtonListeners(Object... a) {
    }
}
