/*
 * BaseRequest subclass that only passes its PhotoComponent builder to the superclass.
 */
package com.gallavik.xdrop;

import java.util.List;

public final class ItemListHolder extends BaseRequest {
  public ItemListHolder(PhotoComponent builder) {
    super(builder);
  }
}
