package com.gallavik.xdrop;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * App-wide view, notification and storage helpers. The shared members live in GroupFactory,
 * the fuller copy of the same helper; this class adds what its own callers use.
 */
public abstract class AppUtils extends GroupFactory {
    /** Shared MD5 digest; users synchronize on AppUtils.class and clone it before use. */
    public static MessageDigest md5;

    private static Typeface numberTypeface;

    /** Sets the light typeface used for figures (sizes, speeds) on the view. */
    public static void applyTypeface(Context context, TextView view) {
        if (view == null) {
            return;
        }
        synchronized (AppUtils.class) {
            if (numberTypeface == null) {
                numberTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            }
        }
        view.setTypeface(numberTypeface);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of text; null for null text. */
    public static String md5Hex(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest;
            synchronized (AppUtils.class) {
                if (md5 == null) {
                    md5 = MessageDigest.getInstance("MD5");
                }
                digest = (MessageDigest) md5.clone();
            }
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | CloneNotSupportedException | UnsupportedEncodingException e) {
            return null;
        }
    }

    /** Sets text on a view that may be missing from the layout. */
    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** True when external storage is mounted for reading and writing. */
    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
