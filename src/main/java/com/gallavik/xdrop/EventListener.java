/*
 * Callback interface that hands a MenuItem to its implementer.
 */
package com.gallavik.xdrop;

public interface EventListener {

    void onEvent(MenuItem params);
}
