/*
 * Interface that declares no methods, so implementing it adds no behavior.
 */
package com.gallavik.xdrop;

public interface AppSource {
}
