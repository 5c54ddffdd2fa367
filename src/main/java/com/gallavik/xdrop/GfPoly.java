/*
 * Polynomials here are immutable values whose constructor strips leading zeros. That keeps
 * degree() equal to length minus one and lets isZero() read only the first coefficient. Every
 * arithmetic method returns a new or shared polynomial over the same field. remainder() combines
 * multiplyByMonomial and addOrSubtract to cancel the leading term one step at a time.
 */
package com.gallavik.xdrop;

/**
 * A polynomial over a {@link GaloisField}; coefficients run from the highest degree down to the
 * constant term, and leading zeros are dropped.
 */
public final class GfPoly {
    public final GaloisField field;
    public final int[] coefficients;

    public GfPoly(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int length = coefficients.length;
        // For example, {0, 0, 5, 3} becomes {5, 3}; an all-zero array becomes {0}, the single form
        // of zero. Without leading zeros, the passed array itself is kept.
        if (length > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                this.coefficients = new int[]{0};
            } else {
                this.coefficients = new int[length - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
            }
        } else {
            this.coefficients = coefficients;
        }
    }

    public int degree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        return coefficients[0] == 0;
    }

    /** The coefficient of x^degree. */
    public int coefficient(int degree) {
        return coefficients[coefficients.length - 1 - degree];
    }

    public int evaluateAt(int a) {
        // At 0 only the constant term remains; at 1 every power is 1, so the value is the field
        // sum (XOR) of all coefficients.
        if (a == 0) {
            return coefficient(0);
        }
        if (a == 1) {
            int result = 0;
            for (int coefficient : coefficients) {
                result ^= coefficient;
            }
            return result;
        }
        // Horner's rule: for {a, b, c} at x this computes (a*x + b)*x + c with one field multiply
        // per step.
        int result = coefficients[0];
        for (int i = 1; i < coefficients.length; i++) {
            result = field.multiply(a, result) ^ coefficients[i];
        }
        return result;
    }

    public GfPoly addOrSubtract(GfPoly other) {
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] smaller = coefficients;
        int[] larger = other.coefficients;
        if (smaller.length > larger.length) {
            int[] temp = smaller;
            smaller = larger;
            larger = temp;
        }
        int[] sum = new int[larger.length];
        int lengthDiff = larger.length - smaller.length;
        // The leading lengthDiff terms have no partner in the shorter polynomial and copy over
        // unchanged. In characteristic 2, adding and subtracting are both XOR.
        System.arraycopy(larger, 0, sum, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            sum[i] = smaller[i - lengthDiff] ^ larger[i];
        }
        return new GfPoly(field, sum);
    }

    public GfPoly multiply(GfPoly other) {
        if (isZero() || other.isZero()) {
            return field.zero;
        }
        int[] a = coefficients;
        int[] b = other.coefficients;
        int[] product = new int[a.length + b.length - 1];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b.length; j++) {
                // Products of terms with the same degree sum by XOR.
                product[i + j] ^= field.multiply(a[i], b[j]);
            }
        }
        return new GfPoly(field, product);
    }

    /** Every coefficient multiplied by the scalar. */
    public GfPoly scalar(int scalar) {
        if (scalar == 0) {
            return field.zero;
        }
        if (scalar == 1) {
            return this;
        }
        int[] product = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new GfPoly(field, product);
    }

    public GfPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return field.zero;
        }
        // The extra degree trailing entries stay zero, which shifts every term up by x^degree.
        int[] product = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GfPoly(field, product);
    }

    /** Remainder of this divided by the other polynomial (used to compute EC codewords). */
    public GfPoly remainder(GfPoly other) {
        if (other.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        }
        GfPoly remainder = this;
        // The inverse of the divisor's leading coefficient is found once and reused in each step.
        int inverse = field.inverse(other.coefficient(other.degree()));
        // The isZero check ends the loop once the remainder becomes the zero polynomial, which
        // still has degree 0 and would otherwise keep looping against a degree-0 divisor.
        while (remainder.degree() >= other.degree() && !remainder.isZero()) {
            int degreeDifference = remainder.degree() - other.degree();
            int scale = field.multiply(remainder.coefficient(remainder.degree()), inverse);
            // Each step subtracts a scaled, shifted divisor whose leading term equals the
            // remainder's. The constructor then drops the cancelled term, so the degree falls by
            // at least one.
            remainder = remainder.addOrSubtract(other.multiplyByMonomial(degreeDifference, scale));
        }
        return remainder;
    }
}
