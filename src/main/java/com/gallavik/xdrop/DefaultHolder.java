/*
 * Holds one shared AppPermissions instance, created when the class initializes.
 */
package com.gallavik.xdrop;

public abstract class DefaultHolder {

    public static final AppPermissions DEFAULT_INSTANCE = new AppPermissions();
}
