/*
 * Holds a luminance byte plane and a crop of its top-left corner, width by height in size.
 * getCroppedData and getRow both start row y at y * dataWidth, so the array is read as rows of
 * dataWidth bytes. toString draws the crop as text, one line per row, through getRow.
 */
package com.gallavik.xdrop;

public final class YuvCrop {
    public final int width;
    public final int height;
    public final byte[] data;
    public final int dataWidth;
    public final int dataHeight;

    public YuvCrop(byte[] yuvData, int dataWidth, int dataHeight, int width, int height) {
        this.width = width;
        this.height = height;
        // The crop must fit inside the image; equal sizes are allowed.
        if (this.width > dataWidth || this.height > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
        this.data = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
    }

    public final byte[] getCroppedData() {
        // An uncropped image returns the shared array itself, not a copy.
        if (width == dataWidth && height == dataHeight) {
            return data;
        }
        int area = width * height;
        byte[] result = new byte[area];
        int inputOffset = 0;
        // When the widths match, the wanted rows are contiguous from offset 0, so a single copy is
        // enough.
        if (width == dataWidth) {
            System.arraycopy(data, inputOffset, result, 0, area);
            return result;
        }
        for (int y = 0; y < height; y++) {
            // copy a line at a time
            System.arraycopy(data, inputOffset, result, y * width, width);
            // Each step skips a whole source row. With dataWidth 640 and width 320, row y starts
            // at y * 640 and copies 320 bytes.
            inputOffset += dataWidth;
        }
        return result;
    }

    // Copies row y into the given buffer, allocating a new one if it is null or shorter than the width.
    public final byte[] getRow(byte[] row, int y) {
        // Rows are checked against the crop height, not dataHeight.
        if (y < 0 || y >= height) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(data, y * dataWidth, row, 0, width);
        return row;
    }

    // Renders the luminance values as ASCII art, one text line per row
    @Override
    public String toString() {
        byte[] row = new byte[width];

        // The capacity covers width characters plus one newline for each row.
        StringBuilder result = new StringBuilder((width + 1) * height);
        for (int y = 0; y < height; y++) {
            row = getRow(row, y);
            for (int x = 0; x < width; x++) {
                // Masked to 0..255 because Java bytes are signed. Each quarter of that range maps
                // to one character, from the densest for dark pixels to a space for bright ones.
                int pixel = row[x] & 255;
                char output;
                if (pixel < 64) {
                    output = '#';
                } else if (pixel < 128) {
                    output = '+';
                } else if (pixel < 192) {
                    output = '.';
                } else {
                    output = ' ';
                }
                result.append(output);
            }
            result.append('\n');
        }
        return result.toString();
    }
}
