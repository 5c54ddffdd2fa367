/*
 * Single-method interface that takes a KeyEvent and returns a boolean.
 */
package com.gallavik.xdrop;

import android.view.KeyEvent;

public interface KeyDispatcher {

   boolean superDispatchKeyEvent(KeyEvent event);
}
