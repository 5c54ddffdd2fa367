package com.gallavik.xdrop;

/**
 * Root of the BaseModel / ExtendedBase / AbstractBaseTask line of abstract types; it declares
 * nothing that its subtypes share beyond the type itself.
 */
public abstract class BaseRecord {
}
