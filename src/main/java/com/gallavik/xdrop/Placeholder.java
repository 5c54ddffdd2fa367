/*
 * Abstract class with no members, usable only as a base type.
 */
package com.gallavik.xdrop;

public abstract class Placeholder {
}
