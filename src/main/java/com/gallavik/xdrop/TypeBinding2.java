/*
 * Immutable record pairing a key class and a value class with a ResourceDecoder, all set once in
 * the constructor.
 */
package com.gallavik.xdrop;

public final class TypeBinding2 {
   public final Class keyClass;
   public final Class valueClass;
   public final ResourceDecoder factory;

   public TypeBinding2(Class keyClass, Class valueClass, ResourceDecoder factory) {
      this.keyClass = keyClass;
      this.valueClass = valueClass;
      this.factory = factory;
   }
}
