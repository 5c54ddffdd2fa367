package com.gallavik.xdrop;

/**
 * 存放一个 {@link Class} 对象的包装类
 */
public final class ClassHolder implements Key {
  public final Class type;

  /**
   * Keeps the given class unchanged; a null type is stored without any check.
   */
  public ClassHolder(Class type) {
    this.type = type;
  }
}
