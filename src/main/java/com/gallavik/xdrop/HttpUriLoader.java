/*
 * A Glide-style ModelLoader for Uri models with an http or https scheme. It turns the Uri into a
 * GlideUrl and hands the request to the wrapped loader. handles() returns false for any other
 * scheme, including a null scheme.
 */
package com.gallavik.xdrop;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class HttpUriLoader implements ModelLoader {
   public static final Set allowedSchemes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(new String[]{"http", "https"})));
   public final ModelLoader wrappedLoader;

   public HttpUriLoader(ModelLoader wrappedLoader) {
      this.wrappedLoader = wrappedLoader;
   }

   @Override
   public final CacheKeyBundle buildLoadData(Object model, int width, int height, Options options) {
      Uri uri = (Uri) model;
      GlideUrl url = new GlideUrl(uri.toString());
      return this.wrappedLoader.buildLoadData(url, width, height, options);
   }

   @Override
   public final boolean handles(Object model) {
      Uri uri = (Uri) model;
      return allowedSchemes.contains(uri.getScheme());
   }
}
