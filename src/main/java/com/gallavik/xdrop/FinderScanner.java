package com.gallavik.xdrop;

import java.util.ArrayList;

/**
 * Searches one region of the image for a QR alignment pattern: a dark module inside a light ring,
 * seen as light, dark, light runs of about one module each.
 */
public final class FinderScanner {
    public final BitMatrix image;
    public final ArrayList<DetectedPoint> possibleCenters = new ArrayList<>(5);
    public final int startX;
    public final int startY;
    public final int width;
    public final int height;
    public final float moduleSize;
    private final int[] crossCheckStateCount = new int[3];

    public FinderScanner(BitMatrix image, int startX, int startY, int width, int height, float moduleSize) {
        this.image = image;
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.moduleSize = moduleSize;
    }

    /** Center of the middle run, given the index just past the third run. */
    private static float centerFromEnd(int[] stateCount, int end) {
        return (end - stateCount[2]) - stateCount[1] / 2.0f;
    }

    /** True when all three runs are within half a module of the module size. */
    public boolean isCandidate(int[] stateCount) {
        float maxVariance = moduleSize / 2.0f;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(moduleSize - stateCount[i]) >= maxVariance) {
                return false;
            }
        }
        return true;
    }

    /** Checks the column through the candidate; returns the vertical centre or NaN. */
    private float crossCheckVertical(int startI, int centerJ, int maxCount, int originalStateCountTotal) {
        int maxI = image.height;
        int[] stateCount = crossCheckStateCount;
        stateCount[0] = 0;
        stateCount[1] = 0;
        stateCount[2] = 0;
        int i = startI;
        while (i >= 0 && image.get(centerJ, i) && stateCount[1] <= maxCount) {
            stateCount[1]++;
            i--;
        }
        if (i < 0 || stateCount[1] > maxCount) {
            return Float.NaN;
        }
        while (i >= 0 && !image.get(centerJ, i) && stateCount[0] <= maxCount) {
            stateCount[0]++;
            i--;
        }
        if (stateCount[0] > maxCount) {
            return Float.NaN;
        }
        i = startI + 1;
        while (i < maxI && image.get(centerJ, i) && stateCount[1] <= maxCount) {
            stateCount[1]++;
            i++;
        }
        if (i == maxI || stateCount[1] > maxCount) {
            return Float.NaN;
        }
        while (i < maxI && !image.get(centerJ, i) && stateCount[2] <= maxCount) {
            stateCount[2]++;
            i++;
        }
        if (stateCount[2] > maxCount) {
            return Float.NaN;
        }
        int total = stateCount[0] + stateCount[1] + stateCount[2];
        if (5 * Math.abs(total - originalStateCountTotal) >= 2 * originalStateCountTotal) {
            return Float.NaN;
        }
        return isCandidate(stateCount) ? centerFromEnd(stateCount, i) : Float.NaN;
    }

    /**
     * Confirms a row candidate vertically. Returns the pattern once it has been seen twice, or
     * null after recording a first sighting.
     */
    public DetectedPoint buildResult(int i, int j, int[] stateCount) {
        int total = stateCount[0] + stateCount[1] + stateCount[2];
        float centerJ = centerFromEnd(stateCount, j);
        float centerI = crossCheckVertical(i, (int) centerJ, 2 * stateCount[1], total);
        if (Float.isNaN(centerI)) {
            return null;
        }
        float estimatedModuleSize = (stateCount[0] + stateCount[1] + stateCount[2]) / 3.0f;
        for (DetectedPoint center : possibleCenters) {
            if (center.aboutEquals(estimatedModuleSize, centerI, centerJ)) {
                return center.combine(centerI, centerJ, estimatedModuleSize);
            }
        }
        possibleCenters.add(new DetectedPoint(centerJ, centerI, estimatedModuleSize));
        return null;
    }
}
