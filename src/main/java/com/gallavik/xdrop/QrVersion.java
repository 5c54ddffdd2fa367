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
     * Each entry's version equals its 1-based place in this array. Each side is a whole number of
     * data regions plus 2 modules each: 10 = 1 × (8 + 2), 32 = 2 × (14 + 2), 144 = 6 × (22 + 2).
     * Entries 25 to 30 are rectangular.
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
            new QrVersion(24, 144, 144, 22, 22, new BasePool(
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
        int total = 0;
        // ecConfig.value must hold a TypedPoint[], or this cast throws ClassCastException.
        TypedPoint[] blockConfigs = (TypedPoint[]) ecConfig.value;
        // One error-correction count applies to every block group in the config.
        int ecCodeBytesSize = ecConfig.intValue;
        // Each block group adds x × (y + EC count) codewords. With x = 1, y = 3 and an EC count of
        // 5, the total is 1 × (3 + 5) = 8. With x = 2, y = 102 and 42, the total is 2 × 144 = 288.
        for (TypedPoint codeBlock : blockConfigs) {
            total += codeBlock.x * (codeBlock.y + ecCodeBytesSize);
        }
        this.totalCodewords = total;
    }

    /**
     * Prints only the version number, such as "10".
     */
    @Override
    public final String toString() {
        return String.valueOf(version);
    }
}
