/*
 * Holds a result code and a message, starting at -1 and null.
 */
package com.gallavik.xdrop;

public final class ResultInfo {
    public int code = -1;
    public String message = null;
}
