/*
 * Declares an image source that can be reset, report its type and orientation, and decode into a
 * Bitmap with given options.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;

public interface ImageReader {
  void reset();

  ImageHeaderParser.ImageType getImageType() throws IOException;

 int getOrientation() throws IOException;

 Bitmap decodeBitmap(BitmapFactory.Options options);
}
