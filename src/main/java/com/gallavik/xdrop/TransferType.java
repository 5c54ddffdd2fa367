package com.gallavik.xdrop;

public enum TransferType {

  RECEIVE,

  /**
   * 文件传输方式
   */
  SEND_NORMAL,

  SEND_JIO,

  /**
   * 网页分享
   */
  SEND_WEB,

  /** 外部文件分享到 xdrop */
  SEND_EXTERNAL,

  /**
   * 多媒体分享
   */
  SEND_MEDIA;

  /**
   * values() returns a new copy on each call; this single shared array avoids that.
   */
  public static final TransferType[] ALL = values();

  /** The same shared array, under the name the portal extra "SharePortalType" is decoded with. */
  public static final TransferType[] VALUES = ALL;
}
