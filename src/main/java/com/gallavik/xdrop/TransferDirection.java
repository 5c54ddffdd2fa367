/*
 * Two transfer directions, each with an integer code. A SparseArray filled once during enum
 * initialization maps each code back to its constant, and an unknown code looks up as null.
 */
package com.gallavik.xdrop;

import android.util.SparseArray;

public enum TransferDirection {

    SEND(0),

    RECEIVE(1);

    /**
     * 按 code 查找方向
     */
    public static final SparseArray 
    byCode = new SparseArray();

    static {
        for (TransferDirection direction : TransferDirection.values()) {
            byCode.put(direction.code, direction);
        }
    }

    public final int code;
    
    TransferDirection(int code) {
        this.code = code;
    }

}
