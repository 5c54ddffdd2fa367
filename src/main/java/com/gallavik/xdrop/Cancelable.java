package com.gallavik.xdrop;

public class Cancelable {
    public Cancelable(Object... a) {
    }
}
