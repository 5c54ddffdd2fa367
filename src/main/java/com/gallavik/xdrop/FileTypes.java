/*
 * Static lookup from lower-case file extensions to content categories, filled once when the class
 * loads: apk as app, vcf as contact, and fixed sets for music, video and photo. Lookups are exact,
 * so "JPG" has no entry.
 */
package com.gallavik.xdrop;

import java.util.HashMap;

public abstract class FileTypes {
    public static final HashMap CATEGORY_BY_EXTENSION = new HashMap();

    static {
        CATEGORY_BY_EXTENSION.put("apk", ContentType.APP);
        CATEGORY_BY_EXTENSION.put("vcf", ContentType.CONTACT);

        for(String extension : new String[]{"mp3", "aac", "ac3", "rm", "ra", "ogg", "mid", "mp2"}) {
            CATEGORY_BY_EXTENSION.put(extension, ContentType.MUSIC);
        }

        for(String extension : new String[]{"mp4", "3gp", "rmvb", "mpg"}) {
            CATEGORY_BY_EXTENSION.put(extension, ContentType.VIDEO);
        }

        for(String extension : new String[]{"bmp", "png", "jpg", "jpeg", "tiff", "tif", "ico"}) {
            CATEGORY_BY_EXTENSION.put(extension, ContentType.PHOTO);
        }

    }

}
