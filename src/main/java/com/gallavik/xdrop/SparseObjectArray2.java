/*
 * Sparse map from long keys to objects kept in parallel keys and values arrays, with size slots in
 * use. Deleted entries hold the DELETED sentinel while garbage is set, and gc compacts both arrays
 * and resets size. toString runs gc first so it prints only live entries.
 */
package com.gallavik.xdrop;

public final class SparseObjectArray2 implements Cloneable {

   public static final Object DELETED = new Object();
   /**
    * Set while some value slot may hold DELETED; gc clears it.
    */
   public boolean garbage;
   public long[] keys;
   public Object[] values;
   public int size;


   // Compacts the arrays by dropping entries marked as deleted
   public final void gc() {
      int size = this.size;
      long[] keys = this.keys;
      Object[] values = this.values;
      int kept = 0;

      // Moves each live entry down to the next kept slot in order, e.g. values [A, DELETED, B]
      // become [A, B] with size 2.
      for(int i = 0; i < size; ++i) {
         Object value = values[i];
         if(value != DELETED) {
            if(i != kept) {
               keys[kept] = keys[i];
               values[kept] = value;
               // Clears the old slot so the array no longer references the moved value.
               values[i] = null;
            }

            ++kept;
         }
      }

      this.garbage = false;
      this.size = kept;
   }

   @Override
   public final Object clone() {
      try {
         SparseObjectArray2 copy = (SparseObjectArray2)super.clone();
         // The arrays are cloned so the copy's slots change independently, while the stored values
         // are shared.
         copy.keys = (long[])this.keys.clone();
         copy.values = (Object[])this.values.clone();
         return copy;
      } catch (CloneNotSupportedException e) {
         // Not reached in practice, since the class implements Cloneable.
         throw new AssertionError(e);
      }
   }

   @Override
   public final String toString() {
      String result;
      if(this.garbage) {
         this.gc();
      }

      if(this.size <= 0) {
         result = "{}";
      } else {
         // Pre-sizes the buffer at 28 characters per entry.
         StringBuilder builder = new StringBuilder(this.size * 28);
         builder.append('{');

         for(int i = 0; i < this.size; ++i) {
            if(i > 0) {
               builder.append(", ");
            }

            if(this.garbage) {
               this.gc();
            }

            long key = this.keys[i];
            builder.append(key);
            builder.append('=');
            if(this.garbage) {
               this.gc();
            }

            Object value = this.values[i];
            // A map stored as its own value prints as (this Map) instead of recursing.
            if(value != this) {
               builder.append(value);
            } else {
               builder.append("(this Map)");
            }
         }

         builder.append('}');
         result = builder.toString();
      }

      return result;
   }
}
