package com.gallavik.xdrop;

public class ItemClickListener {
    public ItemClickListener(Object... a) {
    }
}
