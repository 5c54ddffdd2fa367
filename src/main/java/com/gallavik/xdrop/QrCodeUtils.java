package com.gallavik.xdrop;

import android.graphics.Bitmap;

import java.nio.charset.Charset;

/**
 * Makes QR code images. The encoder writes the text as one byte-mode segment (UTF-8, with an ECI
 * header when the text is not plain ASCII) at error correction level M in the smallest version
 * that holds it, adds Reed-Solomon codewords per block over {@link GaloisField#qrField}, and picks
 * the data mask with the lowest penalty. Module placement mirrors what {@link QrCodeDetector} and
 * {@link QrCodeReader} read.
 */
public final class QrCodeUtils {

    public static final ErrorCorrectionLevel DEFAULT_LEVEL = ErrorCorrectionLevel.M;

    private QrCodeUtils() {
    }

    /** A size by size bitmap of the text's QR code, black on white with a quiet zone. */
    public static Bitmap createQrBitmap(int size, String text) {
        boolean[][] modules = encode(text, DEFAULT_LEVEL);
        int dimension = modules.length;
        // four light modules of quiet zone on every side
        int fullWidth = dimension + 8;
        int scale = Math.max(1, size / fullWidth);
        int outputSize = Math.max(size, fullWidth * scale);
        int offset = (outputSize - dimension * scale) / 2;
        int[] pixels = new int[outputSize * outputSize];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < dimension; y++) {
            for (int x = 0; x < dimension; x++) {
                if (!modules[y][x]) {
                    continue;
                }
                for (int dy = 0; dy < scale; dy++) {
                    int rowStart = (offset + y * scale + dy) * outputSize + offset + x * scale;
                    java.util.Arrays.fill(pixels, rowStart, rowStart + scale, 0xFF000000);
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, outputSize, 0, 0, outputSize, outputSize);
        return bitmap;
    }

    /** The module grid for the text, [row][column], true for dark. */
    public static boolean[][] encode(String text, ErrorCorrectionLevel level) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        boolean ascii = true;
        for (byte b : bytes) {
            if (b < 0) {
                ascii = false;
                break;
            }
        }
        int headerBits = 4 + (ascii ? 0 : 12);
        QrVersion version = null;
        for (QrVersion candidate : QrVersion.QR_VERSIONS) {
            int countBits = candidate.number <= 9 ? 8 : 16;
            int capacity = candidate.getEcBlocks(level).totalDataCodewords() * 8;
            if (headerBits + countBits + 8 * bytes.length <= capacity) {
                version = candidate;
                break;
            }
        }
        if (version == null) {
            throw new IllegalArgumentException("Data too big for a QR code");
        }
        BlockLayout layout = version.getEcBlocks(level);
        int numDataBytes = layout.totalDataCodewords();

        BitVector bits = new BitVector();
        if (!ascii) {
            // ECI 26: UTF-8
            bits.appendBits(7, 4);
            bits.appendBits(26, 8);
        }
        bits.appendBits(4, 4);
        bits.appendBits(bytes.length, version.number <= 9 ? 8 : 16);
        for (byte b : bytes) {
            bits.appendBits(b & 0xff, 8);
        }
        int capacityBits = numDataBytes * 8;
        for (int i = 0; i < 4 && bits.size < capacityBits; i++) {
            bits.append(false);
        }
        while ((bits.size & 7) != 0) {
            bits.append(false);
        }
        for (int i = 0; bits.size < capacityBits; i++) {
            bits.appendBits((i & 1) == 0 ? 0xEC : 0x11, 8);
        }
        byte[] data = new byte[numDataBytes];
        for (int i = 0; i < numDataBytes; i++) {
            int value = 0;
            for (int b = 0; b < 8; b++) {
                value = (value << 1) | (bits.get(i * 8 + b) ? 1 : 0);
            }
            data[i] = (byte) value;
        }

        byte[] codewords = interleaveWithEc(data, layout, version.totalCodewords);
        return buildMatrix(codewords, version, level);
    }

    /** Splits data into blocks, appends each block's EC codewords, and interleaves them. */
    private static byte[] interleaveWithEc(byte[] data, BlockLayout layout, int totalCodewords) {
        int numBlocks = layout.numBlocks();
        int ecCount = layout.ecCodewords;
        byte[][] dataBlocks = new byte[numBlocks][];
        byte[][] ecBlocks = new byte[numBlocks][];
        GfPoly generator = generator(ecCount);
        int offset = 0;
        int block = 0;
        int maxData = 0;
        for (BlockGroup group : layout.groups) {
            for (int i = 0; i < group.count; i++) {
                byte[] blockData = new byte[group.dataCodewords];
                System.arraycopy(data, offset, blockData, 0, blockData.length);
                offset += blockData.length;
                dataBlocks[block] = blockData;
                ecBlocks[block] = ecCodewords(blockData, ecCount, generator);
                maxData = Math.max(maxData, blockData.length);
                block++;
            }
        }
        byte[] result = new byte[totalCodewords];
        int position = 0;
        for (int i = 0; i < maxData; i++) {
            for (int j = 0; j < numBlocks; j++) {
                if (i < dataBlocks[j].length) {
                    result[position++] = dataBlocks[j][i];
                }
            }
        }
        for (int i = 0; i < ecCount; i++) {
            for (int j = 0; j < numBlocks; j++) {
                result[position++] = ecBlocks[j][i];
            }
        }
        return result;
    }

    /** The generator polynomial (x - a^0)(x - a^1)...(x - a^(degree-1)). */
    private static GfPoly generator(int degree) {
        GaloisField field = GaloisField.qrField;
        GfPoly result = field.one;
        for (int i = 0; i < degree; i++) {
            result = result.multiply(new GfPoly(field, new int[]{1, field.exp(i + field.generatorBase)}));
        }
        return result;
    }

    private static byte[] ecCodewords(byte[] dataBytes, int ecCount, GfPoly generator) {
        int[] message = new int[dataBytes.length];
        for (int i = 0; i < dataBytes.length; i++) {
            message[i] = dataBytes[i] & 0xff;
        }
        GfPoly remainder = new GfPoly(GaloisField.qrField, message).multiplyByMonomial(ecCount, 1).remainder(generator);
        byte[] result = new byte[ecCount];
        int[] coefficients = remainder.coefficients;
        int pad = ecCount - coefficients.length;
        for (int i = 0; i < coefficients.length; i++) {
            if (remainder.isZero()) {
                break;
            }
            result[pad + i] = (byte) coefficients[i];
        }
        return result;
    }

    // ---- matrix ----

    private static boolean[][] buildMatrix(byte[] codewords, QrVersion version, ErrorCorrectionLevel level) {
        int dimension = version.getDimension();
        BitGrid function = version.buildFunctionPattern();
        boolean[][] base = new boolean[dimension][dimension];
        placeFunctionPatterns(base, version);
        boolean[][] best = null;
        int bestPenalty = Integer.MAX_VALUE;
        for (int mask : MaskUtil.range(8)) {
            boolean[][] candidate = new boolean[dimension][];
            for (int y = 0; y < dimension; y++) {
                candidate[y] = base[y].clone();
            }
            placeData(candidate, function, codewords, mask);
            placeFormatInfo(candidate, level, mask);
            int penalty = penalty(candidate);
            if (penalty < bestPenalty) {
                bestPenalty = penalty;
                best = candidate;
            }
        }
        return best;
    }

    private static void placeFunctionPatterns(boolean[][] m, QrVersion version) {
        int dimension = m.length;
        placeFinder(m, 0, 0);
        placeFinder(m, dimension - 7, 0);
        placeFinder(m, 0, dimension - 7);
        for (int i = 8; i < dimension - 8; i++) {
            m[6][i] = (i & 1) == 0;
            m[i][6] = (i & 1) == 0;
        }
        int[] centers = version.alignmentPatternCenters;
        int max = centers.length;
        for (int a = 0; a < max; a++) {
            for (int b = 0; b < max; b++) {
                if ((a == 0 && (b == 0 || b == max - 1)) || (a == max - 1 && b == 0)) {
                    continue;
                }
                int cx = centers[a];
                int cy = centers[b];
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dx = -2; dx <= 2; dx++) {
                        m[cy + dy][cx + dx] = Math.max(Math.abs(dx), Math.abs(dy)) != 1;
                    }
                }
            }
        }
        // the dark module beside the bottom-left finder
        m[dimension - 8][8] = true;
        if (version.number >= 7) {
            int versionBits = QrVersion.versionBits(version.number);
            int k = 0;
            for (int row = 5; row >= 0; row--) {
                for (int x = dimension - 9; x >= dimension - 11; x--) {
                    boolean bit = ((versionBits >> (17 - k)) & 1) != 0;
                    m[row][x] = bit;
                    m[x][row] = bit;
                    k++;
                }
            }
        }
    }

    private static void placeFinder(boolean[][] m, int left, int top) {
        for (int dy = 0; dy < 7; dy++) {
            for (int dx = 0; dx < 7; dx++) {
                int ring = Math.max(Math.abs(dx - 3), Math.abs(dy - 3));
                m[top + dy][left + dx] = ring != 2;
            }
        }
    }

    /** Fills the non-function modules in the reader's zigzag order, applying the mask. */
    private static void placeData(boolean[][] m, BitGrid function, byte[] codewords, int mask) {
        int dimension = m.length;
        int bitIndex = 0;
        int totalBits = codewords.length * 8;
        boolean readingUp = true;
        for (int j = dimension - 1; j > 0; j -= 2) {
            if (j == 6) {
                j--;
            }
            for (int count = 0; count < dimension; count++) {
                int i = readingUp ? dimension - 1 - count : count;
                for (int col = 0; col < 2; col++) {
                    int x = j - col;
                    if (function.get(x, i)) {
                        continue;
                    }
                    boolean bit = false;
                    if (bitIndex < totalBits) {
                        bit = ((codewords[bitIndex >> 3] >> (7 - (bitIndex & 7))) & 1) != 0;
                    }
                    bitIndex++;
                    m[i][x] = bit ^ MaskUtil.isMasked(mask, i, x);
                }
            }
            readingUp = !readingUp;
        }
    }

    /** Writes both copies of the 15-bit format word where QrCodeDetector reads them. */
    private static void placeFormatInfo(boolean[][] m, ErrorCorrectionLevel level, int mask) {
        int dimension = m.length;
        int word = FormatInfo.encode((level.bits << 3) | mask) ^ FormatInfo.FORMAT_MASK;
        int[][] first = {{0, 8}, {1, 8}, {2, 8}, {3, 8}, {4, 8}, {5, 8}, {7, 8}, {8, 8}, {8, 7},
                {8, 5}, {8, 4}, {8, 3}, {8, 2}, {8, 1}, {8, 0}};
        for (int k = 0; k < 15; k++) {
            boolean bit = ((word >> (14 - k)) & 1) != 0;
            // positions are (x, y)
            m[first[k][1]][first[k][0]] = bit;
            if (k < 7) {
                m[dimension - 1 - k][8] = bit;
            } else {
                m[8][dimension - 8 + (k - 7)] = bit;
            }
        }
    }

    /** The four standard penalty rules: runs, 2x2 blocks, finder-like patterns, dark balance. */
    private static int penalty(boolean[][] m) {
        int dimension = m.length;
        int penalty = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int a = 0; a < dimension; a++) {
                int run = 1;
                for (int b = 1; b < dimension; b++) {
                    boolean current = pass == 0 ? m[a][b] : m[b][a];
                    boolean previous = pass == 0 ? m[a][b - 1] : m[b - 1][a];
                    if (current == previous) {
                        run++;
                    } else {
                        if (run >= 5) {
                            penalty += run - 2;
                        }
                        run = 1;
                    }
                }
                if (run >= 5) {
                    penalty += run - 2;
                }
                for (int b = 0; b + 6 < dimension; b++) {
                    boolean match = true;
                    boolean[] pattern = {true, false, true, true, true, false, true};
                    for (int k = 0; k < 7 && match; k++) {
                        match = (pass == 0 ? m[a][b + k] : m[b + k][a]) == pattern[k];
                    }
                    if (match && (isLight(m, a, b - 4, b, pass) || isLight(m, a, b + 7, b + 11, pass))) {
                        penalty += 40;
                    }
                }
            }
        }
        int dark = 0;
        for (int y = 0; y < dimension; y++) {
            for (int x = 0; x < dimension; x++) {
                if (m[y][x]) {
                    dark++;
                }
                if (y + 1 < dimension && x + 1 < dimension && m[y][x] == m[y][x + 1] && m[y][x] == m[y + 1][x] && m[y][x] == m[y + 1][x + 1]) {
                    penalty += 3;
                }
            }
        }
        int total = dimension * dimension;
        penalty += Math.abs(dark * 20 - total * 10) / total * 10;
        return penalty;
    }

    /** True when the modules from start (inclusive) to end (exclusive) on the line are light or outside. */
    private static boolean isLight(boolean[][] m, int line, int start, int end, int pass) {
        for (int b = Math.max(0, start); b < Math.min(m.length, end); b++) {
            if (pass == 0 ? m[line][b] : m[b][line]) {
                return false;
            }
        }
        return true;
    }
}
