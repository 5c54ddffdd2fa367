package com.gallavik.xdrop;

public class ConfirmListener {
    public ConfirmListener(Object... a) {
    }
}
