/*
 * Immutable holder that pairs a key class and a value class with a ResourceTranscoder, all three
 * set once in the constructor.
 */
package com.gallavik.xdrop;

public final class ConverterEntry {
  public final Class keyClass;
  public final ResourceTranscoder converter;
  public final Class valueClass;

  public ConverterEntry(Class keyClass, Class valueClass, ResourceTranscoder converter) {
    this.keyClass = keyClass;
    this.valueClass = valueClass;
    this.converter = converter;
  }
}
