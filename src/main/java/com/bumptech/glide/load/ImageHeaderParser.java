package com.bumptech.glide.load;

/**
 * What an image header tells: its format (ImageType) and, for JPEG, its EXIF orientation, where
 * UNKNOWN_ORIENTATION stands for none found. The readers themselves are the app's ImageParser
 * and ImageReader.
 */
public interface ImageHeaderParser {
    int UNKNOWN_ORIENTATION = -1;

    /** Image formats, each with whether it can carry transparency. */
    enum ImageType {
        GIF(true),
        JPEG(false),
        RAW(false),
        PNG_A(true),
        PNG(false),
        WEBP_A(true),
        WEBP(false),
        ANIMATED_WEBP(true),
        AVIF(true),
        UNKNOWN(false);

        private final boolean hasAlpha;

        ImageType(boolean hasAlpha) {
            this.hasAlpha = hasAlpha;
        }

        public boolean hasAlpha() {
            return hasAlpha;
        }

        public boolean isWebp() {
            return this == WEBP || this == WEBP_A || this == ANIMATED_WEBP;
        }
    }
}
