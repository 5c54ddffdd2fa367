/*
 * Four transfer states, each with an integer code; BY_CODE maps every code back to its constant.
 */
package com.gallavik.xdrop;

import android.util.SparseArray;

public enum TransferStatus {
    WAIT(0),
    ING(1),
    OPERATED(2),
    ERROR(3);
    
    public static final SparseArray BY_CODE = new SparseArray();
    public final int code;

    static {
        // Runs once the constants and BY_CODE both exist.
        for (TransferStatus transferStatus : values()) {
            BY_CODE.put(transferStatus.code, transferStatus);
        }
    }

    TransferStatus(int i) {
        this.code = i;
    }
}
