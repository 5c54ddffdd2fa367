/*
 * Binder interface whose descriptor is built by swapping dollar signs for dots.
 */
package com.gallavik.xdrop;

import android.os.IInterface;

public interface IResultReceiver extends IInterface {
    
	String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');
}
