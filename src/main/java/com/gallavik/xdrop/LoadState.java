/*
 * Load states, each with an int code, a lookup from code to state, and a lowercase label that
 * toString returns.
 */
package com.gallavik.xdrop;

import android.util.SparseArray;

import java.util.HashMap;

public enum LoadState {
    UNLOAD(0),
    LOADING(1),
    LOADED(2),
    ERROR(3);

    public static final SparseArray<LoadState> byCode;

    public static final HashMap<LoadState, String> labels;
    public final int code;

    static {
        byCode = new SparseArray<>();
        labels = new HashMap<>();
    }

    LoadState(int code) {
        this.code = code;
    }

    /**
     * The string comes from the label map, for example LOADED gives "loaded", not the constant
     * name.
     */
    public String toString() {
        return (String) labels.get(this);
    }

    static {
        LoadState[] netStates = values();
        int length = netStates.length;
        for(int i = 0; i < length; ++i) {
            byCode.put(netStates[i].code, netStates[i]);
        }
        labels.put(UNLOAD, "unload");
        labels.put(LOADING, "loading");
        labels.put(LOADED, "loaded");
        labels.put(ERROR, "error");
    }
}
