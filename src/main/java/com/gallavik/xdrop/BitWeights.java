package com.gallavik.xdrop;

// Run-length widths of each 8-element bar pattern, as a fraction of 17 modules
public abstract class BitWeights {

   public static final float[][] ratios = new float[2787][8];


   static {
      for(int i = 0; i < 2787; ++i) {
         int pattern = ApkUriProvider.patterns[i];
         int lastBit = pattern & 1;

         for(int j = 0; j < 8; ++j) {
            float width = 0.0F;

            int bit;
            // Counts one run of equal low bits. The eight runs are read from the least significant
            // end and stored right to left.
            while((bit = pattern & 1) == lastBit) {
               ++width;
               pattern >>= 1;
            }

            // Each run width is divided by 17, so a run of 3 gives about 0.176.
            ratios[i][7 - j] = width / 17.0F;
            lastBit = bit;
         }
      }

   }
}
