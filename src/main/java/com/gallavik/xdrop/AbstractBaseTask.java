/*
 * Abstract subclass of ExtendedBase that adds nothing except a no-argument constructor.
 */
package com.gallavik.xdrop;

public abstract class AbstractBaseTask extends ExtendedBase {

  public AbstractBaseTask() {
  }
}
