package com.gallavik.xdrop;

import java.util.Observable;

public abstract class BaseException extends Observable {
    public final String key;

    public BaseException(String key) {
        this.key = key;
    }
}
