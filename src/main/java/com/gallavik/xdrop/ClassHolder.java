/*
 * Lets a Class act as a cache key: equality means the same Class object, the hash follows it (0
 * for null), and the digest takes the class name's bytes.
 */
package com.gallavik.xdrop;

/**
 * 存放一个 {@link Class} 对象的包装类
 */
public final class ClassHolder implements CacheKey2 {
  public final Class type;

  public ClassHolder(Class type) {
    this.type = type;
  }

  @Override
  public void updateDigest(java.security.MessageDigest digest) {
    digest.update(type.getName().getBytes(CHARSET));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ClassHolder && ((ClassHolder) o).type == type;
  }

  @Override
  public int hashCode() {
    return type == null ? 0 : type.hashCode();
  }
}
