/*
 * Four priority levels, declared so IMMEDIATE has ordinal 0 and LOW ordinal 3.
 */
package com.gallavik.xdrop;

public enum Priority {
  IMMEDIATE,
  HIGH,
  NORMAL,
  LOW
}
