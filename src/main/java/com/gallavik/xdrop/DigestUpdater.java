/*
 * One-method callback receiving a byte array, an object and a MessageDigest.
 */
package com.gallavik.xdrop;

import java.security.MessageDigest;

public interface DigestUpdater {
  void update(byte[] obj, Object st, MessageDigest md);
}
