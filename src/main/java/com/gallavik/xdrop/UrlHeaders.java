package com.gallavik.xdrop;

import java.util.Map;

/**
 * Headers sent with an image URL request: name to value.
 */
public interface UrlHeaders {
    Map<String, String> getHeaders();
}
