/*
 * Declares a single no-argument, no-result initialize method for implementers.
 */
package com.gallavik.xdrop;

public interface Initializable {
    void initialize();
}
