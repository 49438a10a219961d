/*
 * Computes Reed-Solomon error correction codewords over a GenericGF field and writes them in place
 * after the data in the caller's array. Generator polynomials are built on demand and cached by
 * degree in a list that starts with the constant 1. Later requests for the same or a smaller
 * degree reuse that work.
 */
package com.galtenor.kxqp.qrcode;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {

    private final GenericGF field;
    private final List<GenericGFPoly> generators;

    public ReedSolomonEncoder(GenericGF field) {
        this.field = field;
        this.generators = new ArrayList<>();
        generators.add(new GenericGFPoly(field, new int[]{1}));
    }

    private GenericGFPoly getGenerator(int degree) {
        if (degree >= generators.size()) {
            GenericGFPoly lastGenerator = generators.get(generators.size() - 1);
            // Each step multiplies by the degree-one factor {1, exp(d − 1 + generator base)}, so
            // the generator of degree d is the product of d such factors.
            for (int d = generators.size(); d <= degree; d++) {
                GenericGFPoly nextGenerator = lastGenerator.multiply(
                        new GenericGFPoly(field, new int[]{1, field.exp(d - 1 + field.getGeneratorBase())}));
                generators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }
        return generators.get(degree);
    }

    public void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        // toEncode holds the data followed by ecBytes slots to fill, and at least one data byte is
        // required.
        int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        GenericGFPoly generator = getGenerator(ecBytes);
        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
        GenericGFPoly info = new GenericGFPoly(field, infoCoefficients);
        // The data is shifted up by ecBytes, and the remainder after dividing by the generator
        // becomes the codewords.
        info = info.multiplyByMonomial(ecBytes, 1);
        GenericGFPoly remainder = info.divide(generator)[1];
        int[] coefficients = remainder.getCoefficients();
        // The remainder drops leading zero coefficients and can be shorter than ecBytes. For
        // example, 10 ecBytes with an 8-coefficient remainder write two zeros first.
        int numZeroCoefficients = ecBytes - coefficients.length;
        for (int i = 0; i < numZeroCoefficients; i++) {
            toEncode[dataBytes + i] = 0;
        }
        System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
    }
}
