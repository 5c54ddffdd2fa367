/*
 * Its constructor picks a role, and the untyped fields source, result and state are reinterpreted
 * for each role. Built with mode 2 over a BitGrid, it hunts finder patterns: handlePossibleCenter
 * cross-checks a horizontal candidate vertically, horizontally and diagonally, merges hits into a
 * list of PatternCenter, and haveMultiplyConfirmedCenters reports when enough repeated hits agree.
 * Built with any other mode, it reads a square symbol: readFormatInformation and readVersion
 * decode and cache those fields through copyBit, and remask flips masked cells once the format is
 * known. Built from a DiskCache and CacheEntry it acts as an entry editor for getDirtyFile and
 * abort, and the no-argument form serves as a plain record.
 */
package com.gallavik.xdrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class QrCodeDetector {
    /**
     * When true, copyBit reads the grid with its two coordinates swapped.
     */
    public boolean mirrored;
    /** Set once this item's transfer outcome has been handed to the reporting task. */
    public boolean transposed;
    /** The two values a transfer record tags its reports with (the peer's name and model). */
    public Object first;
    public Object second;
    /**
     * The BitGrid being scanned or parsed, or the CacheEntry being edited in the cache-editor
     * role.
     */
    public Object source;
    /**
     * Role-dependent: the list of PatternCenter found so far, the cached QrVersion (null until
     * readVersion caches one), or per-value written flags while the edited entry is not yet
     * readable.
     */
    public Object result;
    /**
     * Role-dependent: a five-slot scratch array for run lengths, the cached FormatInfo (null until
     * read), or the owning DiskCache whose monitor guards edits.
     */
    public Object state;
    /** As a transfer item's record: the tag the transfer was started with (reported with its statistics), or null. */
    public Object cache;

    /**
     * For any mode other than 2 only the height is checked: 21 and 25 pass (25 & 3 = 1), while 17,
     * 20 and 23 are rejected with FormatError.
     */
    public QrCodeDetector(BitGrid matrix, int mode) {
        try {
            switch (mode) {
                case 2:
                    // Finder pattern search: keeps found centers and a scratch count array
                    this.source = matrix;
                    result = new ArrayList<>();
                    state = new int[5];
                    return;
                default:
                    {
                        // Parsing: the dimension must be at least 21 and equal 1 modulo 4
                        int dimension = matrix.height;
                        if (dimension < 21 || (dimension & 3) != 1) {
                            throw FormatError.getInstance();
                        }
                        this.source = matrix;
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // Any throwable, FormatError included, is rethrown unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the centre of the middle run when the five run lengths end just before position i:
     * step back over runs 4 and 3, then half of run 2. Counts {1,1,3,1,1} ending at 10 give 10 - 1
     * - 1 - 1.5 = 6.5.
     */
    public static float centerFromEnd(int[] iArr, int i) {
        return ((float) (i - iArr[4])) - ((float) iArr[3]) - (((float) iArr[2]) / 2.0f);
    }

    public static void clearCounts(int[] iArr) {
        for (int i = 0; i < iArr.length; i++) {
            iArr[i] = 0;
        }
    }

    /**
     * Checks the 1:1:3:1:1 ratio: all five runs must be non-empty and sum to at least 7; with
     * module = total / 7, each outer run must lie within module/2 of it and the centre run within
     * 1.5 modules of 3 modules. {2,2,6,2,2} passes exactly; {1,1,3,1,2} fails, since module 8/7 ≈
     * 1.14 and |1.14 - 2| ≥ 0.57.
     */
    public static boolean foundPatternCross(int[] iArr) {
        int i = 0;
        for (int i2 = 0; i2 < 5; i2++) {
            int i3 = iArr[i2];
            if (i3 == 0) {
                return false;
            }
            i += i3;
        }
        if (i < 7) {
            return false;
        }
        float f = ((float) i) / 7.0f;
        float f2 = f / 2.0f;
        if (Math.abs(f - ((float) iArr[0])) >= f2 || Math.abs(f - ((float) iArr[1])) >= f2 || Math.abs((f * 3.0f) - ((float) iArr[2])) >= 3.0f * f2 || Math.abs(f - ((float) iArr[3])) >= f2 || Math.abs(f - ((float) iArr[4])) >= f2) {
            return false;
        }
        return true;
    }

    /**
     * Cache-editor role only: hands this editor back to the owning DiskCache with false as the
     * completion flag.
     */
    public void abort() throws IOException {
        DiskCache.completeEdit((DiskCache) state, this, false);
    }

    /**
     * Appends one cell to the low end of bits: the value shifts left and gains a 1 for a set cell,
     * so 0b101 with a set cell becomes 0b1011. With mirrored, i and j are swapped before reading.
     */
    public int copyBit(int i, int j, int bits) {
        boolean mirrored = this.mirrored;
        BitGrid matrix = (BitGrid) this.source;
        if (mirrored ? matrix.get(j, i) : matrix.get(i, j)) {
            return bits << 1 | 1;
        }
        return bits << 1;
    }

    /**
     * Cache-editor role only. Holding the cache's monitor, it confirms this editor still owns the
     * entry (else IllegalStateException), marks value 0 as written while the entry is not
     * readable, recreates the cache directory if missing and returns dirty file 0.
     */
    public File getDirtyFile() {
        File file;
        synchronized ((DiskCache) state) {
            CacheEntry entry = (CacheEntry) this.source;
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            if (!entry.readable) {
                ((boolean[]) result)[0] = true;
            }
            file = entry.dirtyFiles[0];
            if (!((DiskCache) state).directory.exists()) {
                ((DiskCache) state).directory.mkdirs();
            }
        }
        return file;
    }

    /**
     * end is the column just past a horizontal five-run sequence on row and stateCount holds its
     * lengths. The candidate is re-measured vertically, then horizontally, then along the
     * diagonal, and any pass can reject it. In the first two passes the original centre-run length
     * caps every other run, and a pass fails if it reaches the grid edge before all five runs are
     * counted. Returns true when the point is recorded or merged.
     */
    public boolean handlePossibleCenter(int row, int end, int[] stateCount) {
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        int centerJ = (int) centerFromEnd(stateCount, end);
        int maxCount = stateCount[2];
        BitGrid matrix = (BitGrid) this.source;
        int height = matrix.height;
        int[] counts = (int[]) this.state;
        clearCounts(counts);
        // Cross-check vertically through the candidate column
        int i;
        // Upward from row: first the dark centre run, then light, then dark, each counted into its
        // slot; get takes the column first.
        for (i = row; i >= 0 && matrix.get(centerJ, i); i--) {
            counts[2]++;
        }
        float centerI;
        if (i >= 0) {
            for (; i >= 0 && !matrix.get(centerJ, i); i--) {
                if (counts[1] > maxCount) {
                    break;
                }
                counts[1]++;
            }
            if (i >= 0 && counts[1] <= maxCount) {
                for (; i >= 0 && matrix.get(centerJ, i); i--) {
                    if (counts[0] > maxCount) {
                        break;
                    }
                    counts[0]++;
                }
                if (counts[0] <= maxCount) {
                    int k;
                    // Downward from the row below; the lower runs compare with >=, so they must
                    // stay strictly shorter than the original centre run.
                    for (k = row + 1; k < height && matrix.get(centerJ, k); k++) {
                        counts[2]++;
                    }
                    if (k != height) {
                        for (; k < height && !matrix.get(centerJ, k); k++) {
                            if (counts[3] >= maxCount) {
                                break;
                            }
                            counts[3]++;
                        }
                        if (k != height && counts[3] < maxCount) {
                            for (; k < height && matrix.get(centerJ, k); k++) {
                                if (counts[4] >= maxCount) {
                                    break;
                                }
                                counts[4]++;
                            }
                            int last = counts[4];
                            // The vertical total may differ from the horizontal one by less than
                            // 40%, diff × 5 < total × 2: with a horizontal total of 14, a vertical
                            // total of 17 passes (15 < 28) and 20 fails (30 ≥ 28).
                            if (last < maxCount && Math.abs(counts[0] + counts[1] + counts[2] + counts[3] + last - stateCountTotal) * 5 < stateCountTotal * 2 && foundPatternCross(counts)) {
                                centerI = centerFromEnd(counts, k);
                            } else {
                                centerI = Float.NaN;
                            }
                        } else {
                            centerI = Float.NaN;
                        }
                    } else {
                        centerI = Float.NaN;
                    }
                } else {
                    centerI = Float.NaN;
                }
            } else {
                centerI = Float.NaN;
            }
        } else {
            centerI = Float.NaN;
        }
        if (!Float.isNaN(centerI)) {
            // Cross-check horizontally through the found row
            int centerRow = (int) centerI;
            int maxCountH = stateCount[2];
            clearCounts(counts);
            int j;
            for (j = centerJ; j >= 0 && matrix.get(j, centerRow); j--) {
                counts[2]++;
            }
            int width = matrix.width;
            float centerX;
            if (j >= 0) {
                for (; j >= 0 && !matrix.get(j, centerRow); j--) {
                    if (counts[1] > maxCountH) {
                        break;
                    }
                    counts[1]++;
                }
                if (j >= 0 && counts[1] <= maxCountH) {
                    for (; j >= 0 && matrix.get(j, centerRow); j--) {
                        if (counts[0] > maxCountH) {
                            break;
                        }
                        counts[0]++;
                    }
                    if (counts[0] <= maxCountH) {
                        int m;
                        for (m = centerJ + 1; m < width && matrix.get(m, centerRow); m++) {
                            counts[2]++;
                        }
                        if (m != width) {
                            for (; m < width && !matrix.get(m, centerRow); m++) {
                                if (counts[3] >= maxCountH) {
                                    break;
                                }
                                counts[3]++;
                            }
                            if (m != width && counts[3] < maxCountH) {
                                for (; m < width && matrix.get(m, centerRow); m++) {
                                    if (counts[4] >= maxCountH) {
                                        break;
                                    }
                                    counts[4]++;
                                }
                                int last = counts[4];
                                // Stricter than the vertical pass: diff × 5 < total, so a
                                // horizontal total of 14 allows a difference of at most 2.
                                if (last < maxCountH && Math.abs(counts[0] + counts[1] + counts[2] + counts[3] + last - stateCountTotal) * 5 < stateCountTotal && foundPatternCross(counts)) {
                                    centerX = centerFromEnd(counts, m);
                                } else {
                                    centerX = Float.NaN;
                                }
                            } else {
                                centerX = Float.NaN;
                            }
                        } else {
                            centerX = Float.NaN;
                        }
                    } else {
                        centerX = Float.NaN;
                    }
                } else {
                    centerX = Float.NaN;
                }
            } else {
                centerX = Float.NaN;
            }
            if (!Float.isNaN(centerX)) {
                // Cross-check along the diagonal
                int centerCol = (int) centerX;
                clearCounts(counts);
                int n;
                // Diagonal pass from the centre towards the top left, then with offset from 1
                // towards the bottom right; any of the five runs coming out empty rejects the
                // point.
                for (n = 0; centerRow >= n && centerCol >= n && matrix.get(centerCol - n, centerRow - n); n++) {
                    counts[2]++;
                }
                if (counts[2] != 0) {
                    for (; centerRow >= n && centerCol >= n && !matrix.get(centerCol - n, centerRow - n); n++) {
                        counts[1]++;
                    }
                    if (counts[1] != 0) {
                        for (; centerRow >= n && centerCol >= n && matrix.get(centerCol - n, centerRow - n); n++) {
                            counts[0]++;
                        }
                        if (counts[0] != 0) {
                            int offset = 1;
                            int rows;
                            while (true) {
                                int diagY = centerRow + offset;
                                rows = matrix.height;
                                if (diagY >= rows) {
                                    break;
                                }
                                int diagX = centerCol + offset;
                                if (diagX >= width || !matrix.get(diagX, diagY)) {
                                    break;
                                }
                                counts[2]++;
                                offset++;
                            }
                            while (true) {
                                int diagY = centerRow + offset;
                                if (diagY >= rows) {
                                    break;
                                }
                                int diagX = centerCol + offset;
                                if (diagX >= width || matrix.get(diagX, diagY)) {
                                    break;
                                }
                                counts[3]++;
                                offset++;
                            }
                            if (counts[3] == 0) {
                                return false;
                            }
                            while (true) {
                                int diagY = centerRow + offset;
                                if (diagY >= rows) {
                                    break;
                                }
                                int diagX = centerCol + offset;
                                if (diagX >= width || !matrix.get(diagX, diagY)) {
                                    break;
                                }
                                counts[4]++;
                                offset++;
                            }
                            if (counts[4] == 0) {
                                return false;
                            }
                            int total = 0;
                            for (int idx = 0; idx < 5; idx++) {
                                int count = counts[idx];
                                if (count == 0) {
                                    return false;
                                }
                                total += count;
                            }
                            if (total < 7) {
                                return false;
                            }
                            float moduleSize = total / 7.0F;
                            // Looser than foundPatternCross: the tolerance is module / 1.333,
                            // about three quarters of a module, instead of half.
                            float maxVariance = moduleSize / 1.333F;
                            if (Math.abs(moduleSize - counts[0]) < maxVariance && Math.abs(moduleSize - counts[1]) < maxVariance
                                    && Math.abs(moduleSize * 3.0F - counts[2]) < 3.0F * maxVariance && Math.abs(moduleSize - counts[3]) < maxVariance
                                    && Math.abs(moduleSize - counts[4]) < maxVariance) {
                                // The module size stored for the point comes from the first
                                // horizontal scan, its total / 7.
                                float estimatedModuleSize = stateCountTotal / 7.0F;
                                int index = 0;
                                ArrayList<PatternCenter> centers;
                                // Merge with a nearby known center or record a new one
                                while (true) {
                                    centers = (ArrayList<PatternCenter>) this.result;
                                    if (index >= centers.size()) {
                                        break;
                                    }
                                    PatternCenter center = centers.get(index);
                                    // A known centre absorbs the point when both coordinates lie
                                    // within one module size of it and the sizes differ by at most
                                    // 1.0 or by no more than the old size; it is replaced by a
                                    // count-weighted average. Count 1 at (100, 50) size 4 meeting
                                    // (102, 51) size 4.2 becomes count 2 at (101, 50.5) size 4.1.
                                    if (Math.abs(centerI - center.y) <= estimatedModuleSize) {
                                        float oldX = center.x;
                                        if (Math.abs(centerX - oldX) <= estimatedModuleSize) {
                                            float oldSize = center.moduleSize;
                                            float diff = Math.abs(estimatedModuleSize - oldSize);
                                            if (diff <= 1.0F || diff <= oldSize) {
                                                int oldCount = center.count;
                                                int newCount = oldCount + 1;
                                                float oldWeight = oldCount;
                                                float newWeight = newCount;
                                                float newY = (center.y * oldWeight + centerI) / newWeight;
                                                centers.set(index, new PatternCenter(newCount, (oldX * oldWeight + centerX) / newWeight, newY, (oldWeight * oldSize + estimatedModuleSize) / newWeight));
                                                return true;
                                            }
                                        }
                                    }
                                    index++;
                                }
                                // No known centre matched, so the point starts a new one with
                                // count 1.
                                centers.add(new PatternCenter(1, centerX, centerI, estimatedModuleSize));
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs at least three centres seen twice or more. Their summed module size is divided by the
     * size of the whole list, each centre's distance from that average is summed, and the result
     * must be at most 5% of the summed size. Three confirmed centres of size 4 alone give average
     * 4, deviation 0 and limit 0.6, so true.
     */
    public boolean haveMultiplyConfirmedCenters() {
        ArrayList<PatternCenter> centers = (ArrayList<PatternCenter>) this.result;
        int size = centers.size();
        float totalDeviation = 0.0F;
        int confirmedCount = 0;
        float totalModuleSize = 0.0F;
        for (PatternCenter center : centers) {
            if (center.count >= 2) {
                confirmedCount++;
                totalModuleSize += center.moduleSize;
            }
        }
        if (confirmedCount < 3) {
            return false;
        }
        float average = totalModuleSize / size;
        for (PatternCenter center : centers) {
            totalDeviation += Math.abs(center.moduleSize - average);
        }
        return totalDeviation <= totalModuleSize * 0.05F;
    }

    public FormatInfo readFormatInformation() {
        try {
            // Cached in state by a successful read; a failed read stores null, so the next call
            // reads the grid again.
            FormatInfo parsed = (FormatInfo) this.state;
            if (parsed != null) {
                return parsed;
            }
            // First copy, 15 cells around the top-left: (0..5, 8), then (7, 8), (8, 8), (8, 7),
            // then (8, 5..0), appended with copyBit so the first cell read ends up in the highest
            // bit.
            int secondBits = 0;
            int firstBits = 0;
            for (int i = 0; i < 6; i++) {
                firstBits = copyBit(i, 8, firstBits);
            }
            int formatBits = copyBit(8, 7, copyBit(8, 8, copyBit(7, 8, firstBits)));
            for (int i = 5; i >= 0; i--) {
                formatBits = copyBit(8, i, formatBits);
            }
            int dimension = ((BitGrid) this.source).height;
            int stop = dimension - 7;
            // Second copy, also 15 cells: seven at (8, dimension-1 .. dimension-7), then eight at
            // (dimension-8 .. dimension-1, 8).
            for (int i = dimension - 1; i >= stop; i--) {
                secondBits = copyBit(8, i, secondBits);
            }
            for (int i = dimension - 8; i < dimension; i++) {
                secondBits = copyBit(i, 8, secondBits);
            }
            // Both copies go to FormatInfo.decode together.
            FormatInfo info = FormatInfo.decode(formatBits, secondBits);
            if (info == null) {
                // Retry with the format mask removed
                info = FormatInfo.decode(formatBits ^ 0x5412, secondBits ^ 0x5412);
            }
            this.state = info;
            if (info == null) {
                throw FormatError.getInstance();
            }
            return info;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public QrVersion readVersion() {
        try {
            // Reuses a version cached by an earlier call; versions taken from the size shortcut
            // below are not cached.
            QrVersion parsed = (QrVersion) this.result;
            if (parsed != null) {
                return parsed;
            }
            int dimension = ((BitGrid) this.source).height;
            // Versions up to 6 come from the size alone: dimension 41 gives (41 - 17) / 4 = 6; 45
            // gives 7 and needs the encoded bits.
            int provisional = (dimension - 17) / 4;
            if (provisional <= 6) {
                return QrVersion.forNumber(provisional);
            }
            int min = dimension - 11;
            int col = 5;
            int secondBits = 0;
            int firstBits = 0;
            // First block, 18 cells: for each of rows 5..0, j runs from dimension-9 down to
            // dimension-11.
            for (int row = 5; row >= 0; row--) {
                for (int j = dimension - 9; j >= min; j--) {
                    firstBits = copyBit(j, row, firstBits);
                }
            }
            QrVersion version = QrVersion.decodeVersionBits(firstBits);
            // A decoded version counts only if number × 4 + 17 reproduces the grid dimension, so
            // version 7 must come with a dimension of 45.
            if (version != null && version.number * 4 + 17 == dimension) {
                this.result = version;
                return version;
            }
            // Second block: the same 18 cells with the two coordinates exchanged, over columns
            // 5..0; col starts at 5 from its declaration.
            for (; col >= 0; col--) {
                for (int j = dimension - 9; j >= min; j--) {
                    secondBits = copyBit(col, j, secondBits);
                }
            }
            QrVersion otherVersion = QrVersion.decodeVersionBits(secondBits);
            // Both blocks failing, or decoding to a version of the wrong size, ends in
            // FormatError.
            if (otherVersion == null || otherVersion.number * 4 + 17 != dimension) {
                throw FormatError.getInstance();
            }
            this.result = otherVersion;
            return otherVersion;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing until readFormatInformation has cached a FormatInfo in state; then each cell
     * (i, j) of the square that MaskUtil.isMasked reports for the selected mask is flipped, passed
     * to flip as (j, i).
     */
    public void remask() {
        if ((FormatInfo) state == null) {
            return;
        }
        int mask = MaskUtil.range(8)[((FormatInfo) state).maskIndex];
        BitGrid matrix = (BitGrid) this.source;
        int dimension = matrix.height;
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (MaskUtil.isMasked(mask, i, j)) {
                    matrix.flip(j, i);
                }
            }
        }
    }

    /**
     * Cache-editor role: result holds one written flag per cache value only while the entry is not
     * yet readable; for a readable entry it stays null and getDirtyFile skips the flag.
     */
    public QrCodeDetector(DiskCache cache, CacheEntry entry) {
        this.state = cache;
        this.source = entry;
        result = entry.readable ? null : new boolean[cache.valueCount];
    }

    /**
     * Leaves every field at its default, for use as a plain record.
     */
    public QrCodeDetector() {}

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
