package com.gallavik.xdrop;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A {@link ModelLoader} for http and https {@link android.net.Uri Uri}s that wraps the Uri in a
 * {@link GlideUrl} and passes it to the delegate loader.
 */
public final class UriLoader implements ModelLoader {
  public static final Set supportedSchemes = Collections.unmodifiableSet(
    new HashSet(Arrays.asList("http", "https")));
  public final ModelLoader delegate;

  public UriLoader(ModelLoader fileLoader) {
    delegate = fileLoader;
  }

  /**
   * The model must be a Uri. Its full string is wrapped with default headers.
   */
  @Override
  public final CacheKeyBundle buildLoadData(Object model, int width, int height, Options options) {
    Uri uri = (Uri) model;
    GlideUrl url = new GlideUrl(uri.toString());
    return delegate.buildLoadData(url, width, height, options);
  }

  /**
   * Only http and https are handled; a null scheme is not in the set, so relative Uris are
   * rejected.
   */
  @Override
  public final boolean handles(Object model) {
    Uri uri = (Uri) model;
    return supportedSchemes.contains(uri.getScheme());
  }
}
