package com.gallavik.xdrop;

/**
 * Abstract subclass of BaseModel that adds no members.
 */
public abstract class ExtendedBase extends BaseModel {
}
