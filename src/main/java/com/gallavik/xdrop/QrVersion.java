/*
 * Describes 2D barcode symbol versions. Two independent tables share this one class. VERSIONS
 * holds 30 Data Matrix sizes, each with an error-correction block config. QR_VERSIONS holds QR
 * Code versions 1 to 40, built at class load from the packed QR_BLOCKS rows and computed alignment
 * positions. Lookups go by number, by side length, or by the closest 18-bit version word read from
 * a symbol. buildFunctionPattern marks the modules reserved for fixed patterns so that a reader
 * can skip them.
 */
package com.gallavik.xdrop;

// version  width    height    data_width    data_height
//
// 1.       10       10        8               8
// 2.       12       12        10              10
// 3.       14       14        12              12
// 4.       16       16        14              14
// 5.       18       18        16              16
// 6.       20       20        18              18
// 7.       22       22        20              20
// 8.       24       24        22              22
// 9.       26       26        24              24
// 10.      32       32        14              14
// 11.      36       36        16              16
// 12.      40       40        18              18
// 13.      44       44        20              20
// 14.      48       48        22              22
// 15.      52       52        24              24
// 16.      64       64        14              14
// 17.      72       72        16              16
// 18.      80       80        18              18
// 19.      88       88        20              20
// 20.      96       96        22              22
// 21.      104      104       24              24
// 22.      120      120       18              18
// 23.      132      132       20              20
// 24.      144      144       22              22
// 25.      8        18        6               16
// 26.      8        32        6               14
// 27.      12       26        10              24
// 28.      12       36        10              16
// 29.      16       36        14              16
// 30.      16       48        14              22
public final class QrVersion {
    /**
     * For each entry, ecConfig.intValue is read as the EC codewords per block. Each TypedPoint
     * contributes its x times (its y plus that count) to totalCodewords.
     */
    public static final QrVersion[] VERSIONS = {
            new QrVersion(1, 10, 10, 8, 8, new BasePool(5, new TypedPoint(1, 3, 4))),
            new QrVersion(2, 12, 12, 10, 10, new BasePool(7, new TypedPoint(1, 5, 4))),
            new QrVersion(3, 14, 14, 12, 12, new BasePool(10, new TypedPoint(1, 8, 4))),
            new QrVersion(4, 16, 16, 14, 14, new BasePool(12, new TypedPoint(1, 12, 4))),
            new QrVersion(5, 18, 18, 16, 16, new BasePool(14, new TypedPoint(1, 18, 4))),
            new QrVersion(6, 20, 20, 18, 18, new BasePool(18, new TypedPoint(1, 22, 4))),
            new QrVersion(7, 22, 22, 20, 20, new BasePool(20, new TypedPoint(1, 30, 4))),
            new QrVersion(8, 24, 24, 22, 22, new BasePool(24, new TypedPoint(1, 36, 4))),
            new QrVersion(9, 26, 26, 24, 24, new BasePool(28, new TypedPoint(1, 44, 4))),
            new QrVersion(10, 32, 32, 14, 14, new BasePool(36, new TypedPoint(1, 62, 4))),
            new QrVersion(11, 36, 36, 16, 16, new BasePool(42, new TypedPoint(1, 86, 4))),
            new QrVersion(12, 40, 40, 18, 18, new BasePool(48, new TypedPoint(1, 114, 4))),
            new QrVersion(13, 44, 44, 20, 20, new BasePool(56, new TypedPoint(1, 144, 4))),
            new QrVersion(14, 48, 48, 22, 22, new BasePool(68, new TypedPoint(1, 174, 4))),
            new QrVersion(15, 52, 52, 24, 24, new BasePool(42, new TypedPoint(2, 102, 4))),
            new QrVersion(16, 64, 64, 14, 14, new BasePool(56, new TypedPoint(2, 140, 4))),
            new QrVersion(17, 72, 72, 16, 16, new BasePool(36, new TypedPoint(4, 92, 4))),
            new QrVersion(18, 80, 80, 18, 18, new BasePool(48, new TypedPoint(4, 114, 4))),
            new QrVersion(19, 88, 88, 20, 20, new BasePool(56, new TypedPoint(4, 144, 4))),
            new QrVersion(20, 96, 96, 22, 22, new BasePool(68, new TypedPoint(4, 174, 4))),
            new QrVersion(21, 104, 104, 24, 24, new BasePool(56, new TypedPoint(6, 136, 4))),
            new QrVersion(22, 120, 120, 18, 18, new BasePool(68, new TypedPoint(6, 175, 4))),
            new QrVersion(23, 132, 132, 20, 20, new BasePool(62, new TypedPoint(8, 163, 4))),
            new QrVersion(24, 144, 144, 22, 22, new BasePool(62,
                    new TypedPoint(8, 156, 4),
                    new TypedPoint(2, 155, 4)
            )),
            new QrVersion(25, 8, 18, 6, 16, new BasePool(7, new TypedPoint(1, 5, 4))),
            new QrVersion(26, 8, 32, 6, 14, new BasePool(11, new TypedPoint(1, 10, 4))),
            new QrVersion(27, 12, 26, 10, 24, new BasePool(14, new TypedPoint(1, 16, 4))),
            new QrVersion(28, 12, 36, 10, 16, new BasePool(18, new TypedPoint(1, 22, 4))),
            new QrVersion(29, 16, 36, 14, 16, new BasePool(24, new TypedPoint(1, 32, 4))),
            new QrVersion(30, 16, 48, 14, 22, new BasePool(28, new TypedPoint(1, 49, 4))),
    };
    public final int version;
    /**
     * 符号尺寸
     */
    public final int widthModules, heightModules;
    /**
     * 数据区尺寸
     */
    public final int dataWidth, dataHeight;
    public final int totalCodewords;// 总码字，指的是数据码字和纠错码字，两者均使用一定的字节数

    /**
     * 纠错块配置
     */
    public final BasePool ecConfig;

    /**
     * @param version     {@link #version}
     * @param width       {@link #widthModules}
     * @param height      {@link #heightModules}
     * @param dataWidth   {@link #dataWidth}
     * @param dataHeight  {@link #dataHeight}
     * @param ecConfig    {@link #ecConfig}
     */
    public QrVersion(int version, int width, int height, int dataWidth, int dataHeight, BasePool ecConfig) {
        this.version = version;
        this.widthModules = width;
        this.heightModules = height;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.ecConfig = ecConfig;
        // Version 1 gives 1 * (3 + 5) = 8. Version 24 gives 8 * (156 + 62) + 2 * (155 + 62) = 1744
        // + 434 = 2178.
        int total = 0;
        TypedPoint[] blockConfigs = (TypedPoint[]) ecConfig.value;
        int ecCodeBytesSize = ecConfig.intValue;
        for (TypedPoint codeBlock : blockConfigs) {
            total += codeBlock.x * (codeBlock.y + ecCodeBytesSize);
        }
        this.totalCodewords = total;
    }

    @Override
    public final String toString() {
        return String.valueOf(version);
    }

    // ---- QR Code versions 1 to 40 (the same class serves both symbologies) ----

    /** QR version number 1..40; 0 for the Data Matrix entries above. */
    public int number;
    /** Centre coordinates of the QR alignment patterns, in both directions. */
    public int[] alignmentPatternCenters;
    /** QR block layout per error correction level, indexed by ErrorCorrectionLevel.ordinal(). */
    public BlockLayout[] ecBlocks;

    /**
     * Per version: for L, M, Q, H in turn, EC codewords per block, then block count and data
     * codewords of the first group, then of the second group (0 when there is none). Group two
     * blocks hold one data codeword more.
     */
    private static final int[][] QR_BLOCKS = {
            {7, 1, 19, 0, 0, 10, 1, 16, 0, 0, 13, 1, 13, 0, 0, 17, 1, 9, 0, 0},
            {10, 1, 34, 0, 0, 16, 1, 28, 0, 0, 22, 1, 22, 0, 0, 28, 1, 16, 0, 0},
            {15, 1, 55, 0, 0, 26, 1, 44, 0, 0, 18, 2, 17, 0, 0, 22, 2, 13, 0, 0},
            {20, 1, 80, 0, 0, 18, 2, 32, 0, 0, 26, 2, 24, 0, 0, 16, 4, 9, 0, 0},
            {26, 1, 108, 0, 0, 24, 2, 43, 0, 0, 18, 2, 15, 2, 16, 22, 2, 11, 2, 12},
            {18, 2, 68, 0, 0, 16, 4, 27, 0, 0, 24, 4, 19, 0, 0, 28, 4, 15, 0, 0},
            {20, 2, 78, 0, 0, 18, 4, 31, 0, 0, 18, 2, 14, 4, 15, 26, 4, 13, 1, 14},
            {24, 2, 97, 0, 0, 22, 2, 38, 2, 39, 22, 4, 18, 2, 19, 26, 4, 14, 2, 15},
            {30, 2, 116, 0, 0, 22, 3, 36, 2, 37, 20, 4, 16, 4, 17, 24, 4, 12, 4, 13},
            {18, 2, 68, 2, 69, 26, 4, 43, 1, 44, 24, 6, 19, 2, 20, 28, 6, 15, 2, 16},
            {20, 4, 81, 0, 0, 30, 1, 50, 4, 51, 28, 4, 22, 4, 23, 24, 3, 12, 8, 13},
            {24, 2, 92, 2, 93, 22, 6, 36, 2, 37, 26, 4, 20, 6, 21, 28, 7, 14, 4, 15},
            {26, 4, 107, 0, 0, 22, 8, 37, 1, 38, 24, 8, 20, 4, 21, 22, 12, 11, 4, 12},
            {30, 3, 115, 1, 116, 24, 4, 40, 5, 41, 20, 11, 16, 5, 17, 24, 11, 12, 5, 13},
            {22, 5, 87, 1, 88, 24, 5, 41, 5, 42, 30, 5, 24, 7, 25, 24, 11, 12, 7, 13},
            {24, 5, 98, 1, 99, 28, 7, 45, 3, 46, 24, 15, 19, 2, 20, 30, 3, 15, 13, 16},
            {28, 1, 107, 5, 108, 28, 10, 46, 1, 47, 28, 1, 22, 15, 23, 28, 2, 14, 17, 15},
            {30, 5, 120, 1, 121, 26, 9, 43, 4, 44, 28, 17, 22, 1, 23, 28, 2, 14, 19, 15},
            {28, 3, 113, 4, 114, 26, 3, 44, 11, 45, 26, 17, 21, 4, 22, 26, 9, 13, 16, 14},
            {28, 3, 107, 5, 108, 26, 3, 41, 13, 42, 30, 15, 24, 5, 25, 28, 15, 15, 10, 16},
            {28, 4, 116, 4, 117, 26, 17, 42, 0, 0, 28, 17, 22, 6, 23, 30, 19, 16, 6, 17},
            {28, 2, 111, 7, 112, 28, 17, 46, 0, 0, 30, 7, 24, 16, 25, 24, 34, 13, 0, 0},
            {30, 4, 121, 5, 122, 28, 4, 47, 14, 48, 30, 11, 24, 14, 25, 30, 16, 15, 14, 16},
            {30, 6, 117, 4, 118, 28, 6, 45, 14, 46, 30, 11, 24, 16, 25, 30, 30, 16, 2, 17},
            {26, 8, 106, 4, 107, 28, 8, 47, 13, 48, 30, 7, 24, 22, 25, 30, 22, 15, 13, 16},
            {28, 10, 114, 2, 115, 28, 19, 46, 4, 47, 28, 28, 22, 6, 23, 30, 33, 16, 4, 17},
            {30, 8, 122, 4, 123, 28, 22, 45, 3, 46, 30, 8, 23, 26, 24, 30, 12, 15, 28, 16},
            {30, 3, 117, 10, 118, 28, 3, 45, 23, 46, 30, 4, 24, 31, 25, 30, 11, 15, 31, 16},
            {30, 7, 116, 7, 117, 28, 21, 45, 7, 46, 30, 1, 23, 37, 24, 30, 19, 15, 26, 16},
            {30, 5, 115, 10, 116, 28, 19, 47, 10, 48, 30, 15, 24, 25, 25, 30, 23, 15, 25, 16},
            {30, 13, 115, 3, 116, 28, 2, 46, 29, 47, 30, 42, 24, 1, 25, 30, 23, 15, 28, 16},
            {30, 17, 115, 0, 0, 28, 10, 46, 23, 47, 30, 10, 24, 35, 25, 30, 19, 15, 35, 16},
            {30, 17, 115, 1, 116, 28, 14, 46, 21, 47, 30, 29, 24, 19, 25, 30, 11, 15, 46, 16},
            {30, 13, 115, 6, 116, 28, 14, 46, 23, 47, 30, 44, 24, 7, 25, 30, 59, 16, 1, 17},
            {30, 12, 121, 7, 122, 28, 12, 47, 26, 48, 30, 39, 24, 14, 25, 30, 22, 15, 41, 16},
            {30, 6, 121, 14, 122, 28, 6, 47, 34, 48, 30, 46, 24, 10, 25, 30, 2, 15, 64, 16},
            {30, 17, 122, 4, 123, 28, 29, 46, 14, 47, 30, 49, 24, 10, 25, 30, 24, 15, 46, 16},
            {30, 4, 122, 18, 123, 28, 13, 46, 32, 47, 30, 48, 24, 14, 25, 30, 42, 15, 32, 16},
            {30, 20, 117, 4, 118, 28, 40, 47, 7, 48, 30, 43, 24, 22, 25, 30, 10, 15, 67, 16},
            {30, 19, 118, 6, 119, 28, 18, 47, 31, 48, 30, 34, 24, 34, 25, 30, 20, 15, 61, 16},
    };

    /** QR versions 1 to 40; QR_VERSIONS[n - 1] is version n. */
    public static final QrVersion[] QR_VERSIONS = new QrVersion[40];

    static {
        // Each row is unpacked into four layouts. The slice for level L starts at 0, M at 5, Q at
        // 10 and H at 15.
        for (int n = 1; n <= 40; n++) {
            int[] row = QR_BLOCKS[n - 1];
            BlockLayout[] layouts = new BlockLayout[4];
            for (int level = 0; level < 4; level++) {
                int base = level * 5;
                // A second-group count of 0 means a single group. Version 5 level Q is 18, 2, 15,
                // 2, 16: 18 EC codewords per block, two blocks of 15 data codewords and two of 16.
                layouts[level] = row[base + 3] == 0
                        ? new BlockLayout(row[base], new BlockGroup(row[base + 1], row[base + 2]))
                        : new BlockLayout(row[base], new BlockGroup(row[base + 1], row[base + 2]), new BlockGroup(row[base + 3], row[base + 4]));
            }
            QR_VERSIONS[n - 1] = new QrVersion(n, alignmentCenters(n), layouts);
        }
    }

    /** Builds a QR version; its codeword total comes from the level L layout. */
    public QrVersion(int number, int[] alignmentPatternCenters, BlockLayout[] ecBlocks) {
        this.version = number;
        // The side grows by 4 modules per version: 21 for version 1 and 177 for version 40.
        this.widthModules = 17 + 4 * number;
        this.heightModules = 17 + 4 * number;
        // QR entries leave the Data Matrix fields at zero or null, so code reading ecConfig must
        // only use VERSIONS entries.
        this.dataWidth = 0;
        this.dataHeight = 0;
        this.ecConfig = null;
        this.number = number;
        this.alignmentPatternCenters = alignmentPatternCenters;
        this.ecBlocks = ecBlocks;
        // Only the level L layout feeds the total. Version 1 level L is one block of 19 data
        // codewords with 7 EC codewords.
        this.totalCodewords = ecBlocks[0].totalDataCodewords() + ecBlocks[0].totalEcCodewords();
    }

    /**
     * Alignment centres of a QR version: none for version 1; otherwise number / 7 + 2 evenly
     * spaced rows from 6 to size - 7, the first gap taking the slack (even steps, 26 for 32).
     */
    public static int[] alignmentCenters(int number) {
        if (number == 1) {
            return new int[0];
        }
        // Version 7 gives count 3 and size 45. The step is (28 + 6 + 1) / 4 * 2 = 16, so the
        // centres are 6, 22, 38. Version 2 gives 6 and 18.
        int count = number / 7 + 2;
        int size = 17 + 4 * number;
        // Version 32 is fixed at 26 because the formula would give 141 / 10 * 2 = 28, which does
        // not yield the centres 6, 34, 60, 86, 112, 138.
        int step = number == 32 ? 26 : (number * 4 + count * 2 + 1) / (count * 2 - 2) * 2;
        int[] centers = new int[count];
        centers[0] = 6;
        // Filling runs backwards from size - 7, so any slack ends up in the gap after the fixed
        // first centre at 6.
        for (int i = count - 1, position = size - 7; i >= 1; i--, position -= step) {
            centers[i] = position;
        }
        return centers;
    }

    /** The QR version with that number; version numbers outside 1..40 are a format error. */
    public static QrVersion forNumber(int number) throws FormatError {
        if (number < 1 || number > 40) {
            throw FormatError.getInstance();
        }
        return QR_VERSIONS[number - 1];
    }

    /** The QR version whose side is dimension modules. */
    public static QrVersion forDimension(int dimension) throws FormatError {
        // Only sides of the form 17 + 4n pass this check: 25 gives version 2, while 23 is
        // rejected. A side of 17 passes here but maps to 0, which forNumber rejects.
        if (dimension % 4 != 1) {
            throw FormatError.getInstance();
        }
        return forNumber((dimension - 17) / 4);
    }

    /** The 18-bit version information word of a QR version (7 and up). */
    public static int versionBits(int number) {
        // The version number is shifted above the check bits and combined by OR with FormatInfo's
        // remainder for generator 0x1F25.
        return (number << 12) | FormatInfo.bchRemainder(number << 12, 0x1F25);
    }

    /**
     * The version whose 18-bit version word is closest to the read bits, within three bits; null
     * when none is that close.
     */
    public static QrVersion decodeVersionBits(int bits) {
        int bestDifference = Integer.MAX_VALUE;
        int bestVersion = 0;
        // Only versions 7 to 40 carry a version word. An exact match returns at once, and on equal
        // distances the lower version wins because the comparison is strict.
        for (int n = 7; n <= 40; n++) {
            int target = versionBits(n);
            if (target == bits) {
                return QR_VERSIONS[n - 1];
            }
            int difference = Integer.bitCount(bits ^ target);
            if (difference < bestDifference) {
                bestVersion = n;
                bestDifference = difference;
            }
        }
        // More than three differing bits counts as unreadable and gives null.
        if (bestDifference <= 3) {
            return QR_VERSIONS[bestVersion - 1];
        }
        return null;
    }

    public int getDimension() {
        return 17 + 4 * number;
    }

    public BlockLayout getEcBlocks(ErrorCorrectionLevel level) {
        return ecBlocks[level.ordinal()];
    }

    /** Marks every function module (finders, separators, format, timing, alignment, version). */
    public BitGrid buildFunctionPattern() {
        int dimension = getDimension();
        BitGrid grid = new BitGrid(dimension);
        // These three regions cover the finder corners together with their separators and format
        // areas.
        grid.setRegion(0, 0, 9, 9);
        grid.setRegion(dimension - 8, 0, 8, 9);
        grid.setRegion(0, dimension - 8, 9, 8);
        int max = alignmentPatternCenters.length;
        for (int x = 0; x < max; x++) {
            int i = alignmentPatternCenters[x] - 2;
            for (int y = 0; y < max; y++) {
                // The three alignment positions that would overlap the finders are skipped.
                // Version 7, with centres 6, 22 and 38, therefore gets 9 - 3 = 6 alignment
                // patterns, and version 1 gets none.
                if ((x == 0 && (y == 0 || y == max - 1)) || (x == max - 1 && y == 0)) {
                    continue;
                }
                grid.setRegion(alignmentPatternCenters[y] - 2, i, 5, 5);
            }
        }
        // The timing row and column at index 6 run between the finder regions, 4 modules long at
        // side 21.
        grid.setRegion(6, 9, 1, dimension - 17);
        grid.setRegion(9, 6, dimension - 17, 1);
        // Versions 7 and up reserve two 6 by 3 version-information blocks beside the top-right and
        // bottom-left finders.
        if (number > 6) {
            grid.setRegion(dimension - 11, 0, 3, 6);
            grid.setRegion(0, dimension - 11, 6, 3);
        }
        return grid;
    }
}
