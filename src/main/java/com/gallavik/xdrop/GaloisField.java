package com.gallavik.xdrop;

/**
 * Arithmetic in GF(size), built from a primitive polynomial. Elements are ints 0..size-1; addition
 * is XOR, multiplication goes through the exponent and logarithm tables.
 */
public final class GaloisField {
    /** QR Code: x^8 + x^4 + x^3 + x^2 + 1, generator base 0. */
    public static final GaloisField qrField = new GaloisField(0x011D, 256, 0);
    /** Data Matrix: x^8 + x^5 + x^3 + x^2 + 1, generator base 1. */
    public static final GaloisField dataMatrixField = new GaloisField(0x012D, 256, 1);
    /** The field used when none is named: the QR Code field. */
    public static final GaloisField DEFAULT = qrField;

    public final int[] expTable;
    public final int[] logTable;
    public final GfPoly zero;
    public final GfPoly one;
    public final int size;
    public final int primitive;
    public final int generatorBase;

    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;
        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new GfPoly(this, new int[]{0});
        one = new GfPoly(this, new int[]{1});
    }

    /** The polynomial coefficient * x^degree. */
    public GfPoly buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GfPoly(this, coefficients);
    }

    public int exp(int a) {
        return expTable[a];
    }

    public int log(int a) {
        if (a == 0) {
            throw new IllegalArgumentException();
        }
        return logTable[a];
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        return expTable[size - logTable[a] - 1];
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    @Override
    public String toString() {
        return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
    }
}
