/*
 * Holds one string, fixed at construction and possibly null.
 */
package com.gallavik.xdrop;

/* 存放一个字符串的包装类 */
public final class TextHolder {
  public final String value;

  public TextHolder(String str) {
    this.value = str;
  }
}
