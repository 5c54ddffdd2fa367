/*
 * Extends FileWriter with resolve, which maps Options to an int.
 */
package com.gallavik.xdrop;

public interface Resolver extends FileWriter {
  int resolve(Options options);
}
