package com.gallavik.xdrop;

public class ChangeListener {
    public ChangeListener(Object... a) {
    }
}
