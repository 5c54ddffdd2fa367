/*
 * Declares a callback interface whose single method receives one boolean value.
 */
package com.gallavik.xdrop;

public interface ChangeListener2 {
    void onChanged(boolean z);
}
