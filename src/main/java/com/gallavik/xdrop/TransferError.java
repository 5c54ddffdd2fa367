package com.gallavik.xdrop;

/** Why an item of a transfer failed: a Download error (code and message) under the name the dispatcher uses. */
public class TransferError extends Download {
    public TransferError(int code, String message) {
        super(code, message);
    }
}
