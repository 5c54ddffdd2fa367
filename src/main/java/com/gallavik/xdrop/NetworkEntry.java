/*
 * Immutable record of a name, a code and two ints; the two-argument constructor fixes them at 3
 * and 4, and the three-argument one sets secondary to -1.
 */
package com.gallavik.xdrop;

public final class NetworkEntry {

   public final String name;
   public final int code;
   public final int primary;
   public final int secondary;


   public NetworkEntry(String name, int code, int primary) {
      this.name = name;
      this.code = code;
      this.primary = primary;
      this.secondary = -1;
   }

   public NetworkEntry(String name, int code) {
      this.name = name;
      this.code = code;
      this.primary = 3;
      this.secondary = 4;
   }
}
