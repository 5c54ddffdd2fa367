/*
 * Abstract BaseRecord subtype that adds no members of its own.
 */
package com.gallavik.xdrop;

public abstract class BaseModel extends BaseRecord {

}
