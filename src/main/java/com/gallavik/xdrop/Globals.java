/*
 * Static holder for a shared HttpClient instance and a final SocketFactoryType named lock.
 */
package com.gallavik.xdrop;

public abstract class Globals {

   public static HttpClient instance;
   public static final SocketFactoryType lock = new SocketFactoryType();


}
