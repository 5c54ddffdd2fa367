/*
 * Names four image sources, each tied to a lowercase string. toString returns that string, and
 * valueMap maps it back to the constant.
 */
package com.gallavik.xdrop;

import java.util.HashMap;

public enum ImageSource {

    RAW("raw"),

    THUMBNAIL("thumbnail"),

    DATA("data"),

    EXTERNAL("external");

    public static final HashMap valueMap = new HashMap();

    static {
        for (ImageSource type : values()) {
            valueMap.put(type.value, type);
        }
    }

    public final String value;

    ImageSource(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return value;
    }

}
