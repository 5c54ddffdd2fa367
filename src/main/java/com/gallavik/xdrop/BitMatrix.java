package com.gallavik.xdrop;

/**
 * The bit matrix under the name the detectors and the Data Matrix decoder use; see {@link BitGrid}.
 */
public class BitMatrix extends BitGrid {

    public BitMatrix(int dimension) {
        super(dimension);
    }

    public BitMatrix(int width, int height) {
        super(width, height);
    }
}
