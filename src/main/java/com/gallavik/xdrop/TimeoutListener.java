/*
 * Interface extending LifecycleObserver without adding any methods.
 */
package com.gallavik.xdrop;

public interface TimeoutListener extends LifecycleObserver {

}
