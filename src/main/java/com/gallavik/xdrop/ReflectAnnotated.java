package com.gallavik.xdrop;

import java.util.List;

/** A reflected element that carries annotations (Kotlin's KAnnotatedElement). */
public interface ReflectAnnotated {
    /** The annotations on this element. */
    List getAnnotations();
}
