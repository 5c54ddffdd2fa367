/*
 * Immutable pair of a Class and the ResourceDecoder bound to it.
 */
package com.gallavik.xdrop;

public final class ClassBinding {

  public final Class type;
  public final ResourceDecoder creator;

  public ClassBinding(Class t, ResourceDecoder creator) {
    this.type = t;
    this.creator = creator;
  }
}
