package com.gallavik.xdrop;

/** A reflected type (Kotlin's KType), as ReflectCallable reports a return type: an annotated element. */
public interface BaseDelegate extends ReflectAnnotated {
}
