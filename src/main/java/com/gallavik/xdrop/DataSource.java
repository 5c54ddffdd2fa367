/*
 * Contract for a source that hands out one value and can be closed.
 */
package com.gallavik.xdrop;

public interface DataSource {
  Object getValue();
  void close();
}
