/*
 * Static helpers used across the app: closing cursors and streams without throwing, sorting the
 * screen into phone or tablet size, looking up Android and app versions, testing strings and hex
 * encoding. getAppVersionName, getScreenWidth and vibrate read the shared AppContext.context, so
 * that field must be set before they run. The other helpers take a Context or plain values. Many
 * helpers catch failures and return a fallback (phone, empty string, 0, false) instead of
 * throwing.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public abstract class AndroidUtils {
   /**
    * Maps an API level to a display name. It starts empty, and getAndroidVersionName fills it the
    * first time it finds the table empty.
    */
   public static final SparseArray versionNames = new SparseArray<>();

   /**
    * Passing null does nothing, and any exception thrown by close() is ignored.
    */
   public static void closeCursorQuietly(Cursor cursor) {
      if (cursor != null) {
         try {
            cursor.close();
            return;
         } catch (Exception e) {
            return;
         }
      }

   }

   /**
    * Works like closeCursorQuietly for any Closeable: null does nothing, and close() failures are
    * ignored.
    */
   public static void closeStreamQuietly(Closeable closeable) {
      if (closeable != null) {
         try {
            closeable.close();
            return;
         } catch (Exception e) {
            return;
         }
      }

   }

   /**
    * Estimates the diagonal in inches by dividing each pixel size by a dpi value, then reports a
    * tablet at 6.5 inches or more. For example, 1080x2340 px at 440 dpi gives 2.45 by 5.32 inches,
    * about 5.86, so phone; 1600x2560 at 320 dpi gives 5 by 8, about 9.43, so pad.
    */
   public static DeviceType getDeviceType(Context context) {
      double diagonal;
      try {
         DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
         float width = (float)metrics.widthPixels;
         float height = (float)metrics.heightPixels;
         int densityDpi = metrics.densityDpi;
         float horizontalDpi;
         // Each axis uses the larger of the density bucket and the measured dpi, which keeps the
         // estimated diagonal from growing when a device reports a low physical dpi.
         if ((float)densityDpi > metrics.xdpi) {
            horizontalDpi = (float)densityDpi;
         } else {
            horizontalDpi = metrics.xdpi;
         }

         float verticalDpi;
         if ((float)densityDpi > metrics.ydpi) {
            verticalDpi = (float)densityDpi;
         } else {
            verticalDpi = metrics.ydpi;
         }

         // screen diagonal in inches
         diagonal = Math.sqrt(Math.pow((double)(width / horizontalDpi), 2.0D) + Math.pow((double)(height / verticalDpi), 2.0D));
      } catch (Exception e) {
         // If the metrics cannot be read, the device counts as a phone.
         return DeviceType.DEVICE_PHONE;
      }

      if (diagonal >= 6.5D) {
         return DeviceType.DEVICE_PAD;
      }

      return DeviceType.DEVICE_PHONE;
   }

   /**
    * Fills the table on the first call and then looks up the level. Levels not in the table give
    * "", so 20 and 32 both return "", while 17 returns "Android 4.2".
    */
   public static String getAndroidVersionName(int sdkInt) {
      SparseArray names = versionNames;
      if (names.size() == 0) {
         names.put(16, "Android 4.1");
         names.put(17, "Android 4.2");
         names.put(18, "Android 4.3");
         names.put(19, "Android 4.4");
         names.put(21, "Android 5.0");
         names.put(22, "Android 5.1");
         names.put(23, "Android 6.0");
         names.put(24, "Android 7.0");
         names.put(25, "Android 7.1");
         names.put(26, "Android 8.0");
         names.put(27, "Android 8.1");
         names.put(28, "Android 9");
         names.put(29, "Android 10");
         names.put(30, "Android 11");
         names.put(31, "Android 12");
      }

      return (String)names.get(sdkInt, "");
   }

   /**
    * Returns 0 for null info. On API 24 and above it reads the field directly. Older platforms
    * parse the APK at sourceDir. It also returns 0 when there is no uses-sdk attribute or when any
    * step throws.
    */
   public static int getMinSdkVersion(ApplicationInfo info) {
      int minSdk = 0;
      if (info == null) {
         return 0;
      }
      if (Build.VERSION.SDK_INT >= 24) {
         return info.minSdkVersion;
      }
      String sourceDir = info.sourceDir;
      if (!TextUtils.isEmpty(sourceDir)) {
         AssetManager manager = null;
         XmlResourceParser parser = null;
         try {
            // older platforms: read minSdkVersion from the APK's binary manifest
            manager = (AssetManager)Class.forName("android.content.res.AssetManager").newInstance();
            int cookie = (Integer)manager.getClass().getMethod("addAssetPath", String.class).invoke(manager, sourceDir);
            parser = manager.openXmlResourceParser(cookie, "AndroidManifest.xml");

            // Event 1 is XmlPullParser.END_DOCUMENT and event 2 is START_TAG. Attributes are
            // matched by resource id, because the binary manifest is compared by id here rather
            // than by attribute name.
            while(parser.next() != 1) {
               if (parser.getEventType() == 2 && parser.getName().equals("uses-sdk")) {
                  for (int i = 0; i < parser.getAttributeCount(); i++) {
                     if (parser.getAttributeNameResource(i) == android.R.attr.minSdkVersion) {
                        return parser.getAttributeIntValue(i, 0);
                     }
                  }
               }
            }
            return minSdk;
         } catch (Throwable e) {
         } finally {
            if (parser != null) {
               parser.close();
            }
            if (manager != null) {
               manager.close();
            }
         }
      }
      return minSdk;
   }

   /**
    * Prefixes the installed versionName with "V ". Any failure, including a missing
    * AppContext.context, gives "".
    */
   public static String getAppVersionName() {
      try {
         StringBuilder builder = new StringBuilder();
         builder.append("V ");
         builder.append(AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 16384).versionName);
         return builder.toString();
      } catch (Exception e) {
         return "";
      }
   }

   public static int getScreenWidth() {
      return AppContext.context.getResources().getDisplayMetrics().widthPixels;
   }

   public static int getScreenWidthOf(Context context) {
      return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
   }

   /**
    * Joins the lines with no separator and trims the result, so "a\nb\n" becomes "ab". Closing the
    * reader at end of stream also closes the stream passed in.
    */
   public static String readStreamAsString(InputStream stream) throws IOException {
      InputStreamReader streamReader = new InputStreamReader(stream, Charset.forName("UTF-8"));
      BufferedReader reader = new BufferedReader(streamReader);
      StringBuilder builder = new StringBuilder();

      while(true) {
         String line = reader.readLine();
         if (line == null) {
            reader.close();
            return builder.toString().trim();
         }

         builder.append(line);
      }
   }

   /**
    * Returns true for null, "" and strings that trim() reduces to empty, such as "  \t".
    */
   public static boolean isBlank(String text) {
      if (text == null) {
         return true;
      } else if (!"".equals(text) && !"".equals(text.trim())) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Returns true when versionCode is 1. It also returns true when the package lookup fails,
    * because the default is never cleared.
    */
   public static boolean isFirstVersion(Context context) {
      boolean firstVersion = true;
      try {
         String packageName = context.getPackageName();
         if (context.getPackageManager().getPackageInfo(packageName, 0).versionCode != 1) {
            firstVersion = false;
         }
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

      return firstVersion;
   }

   public static boolean isEmpty(String text) {
      return text == null || "".equals(text);
   }

   /**
    * Two nulls count as equal and exactly one null counts as unequal. Otherwise the result comes
    * from first.equals(second).
    */
   public static boolean equalsSafe(Object first, String second) {
      boolean firstNull;
      if (first == null) {
         firstNull = true;
      } else {
         firstNull = false;
      }

      boolean secondNull;
      if (second == null) {
         secondNull = true;
      } else {
         secondNull = false;
      }

      if (firstNull ^ secondNull) {
         return false;
      } else if (!firstNull && !secondNull) {
         return first.equals(second);
      } else {
         return true;
      }
   }

   /**
    * Returns true only when Integer.valueOf succeeds. null, "1.5" and values outside the int range
    * all give false.
    */
   public static boolean isInteger(String text) {
      boolean result;
      try {
         Integer.valueOf(text);
         result = true;
      } catch (Exception e) {
         result = false;
      }

      return result;
   }

   public static boolean isNotBlank(String text) {
      return !isBlank(text);
   }

   /**
    * Uses AppContext.context. A missing vibrator service or any thrown error is ignored.
    */
   public static void vibrate(long millis) {
      try {
         Vibrator vibrator = (Vibrator)AppContext.context.getSystemService("vibrator");
         if (vibrator != null) {
            vibrator.vibrate(millis);
            return;
         }
      } catch (Throwable e) {
         return;
      }

   }

   /**
    * Writes each byte as two lower-case hex digits. Negative bytes get 256 added, so -1 becomes
    * "ff" and 10 becomes "0a". null returns null and an empty array returns "".
    */
   public static String bytesToHex(byte[] bytes) {
      if (bytes == null) {
         return null;
      } else {
         StringBuilder builder = new StringBuilder();
         int length = bytes.length;

         for(int i = 0; i < length; ++i) {
            int value = bytes[i];
            if (value < 0) {
               value += 256;
            }

            String hex = Integer.toHexString(value);
            StringBuilder padded = new StringBuilder();
            int hexLength;
            if (hex == null) {
               hexLength = 0;
            } else {
               hexLength = hex.length();
            }

            // Pads single-digit values such as "a" with leading zeros up to width 2.
            for(; hexLength < 2; ++hexLength) {
               padded.append('0');
            }

            if (hex != null) {
               padded.append(hex);
            }

            builder.append(padded.toString());
         }

         return builder.toString();
      }
   }
}
