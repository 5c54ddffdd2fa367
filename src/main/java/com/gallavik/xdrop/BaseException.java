package com.gallavik.xdrop;

import java.util.Observable;

public abstract class BaseException extends Observable {
    public final String key;
    /** The same value as key, under the name the list adapters use. */
    public final String id;

    public BaseException(String key) {
        this.key = key;
        this.id = key;
    }
}
