/*
 * Pairs a Class with an sg value, both fixed at construction.
 */
package com.gallavik.xdrop;

public final class ClassBinding2 {

   public final Class type;
   public final sg handler;


   public ClassBinding2(Class type, sg handler) {
      this.type = type;
      this.handler = handler;
   }
}
