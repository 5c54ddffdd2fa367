/*
 * Holds one static, mutable SingletonState reference that starts as null.
 */
package com.gallavik.xdrop;

public class SingletonState extends BaseOptions {

    public static SingletonState instance;

}
