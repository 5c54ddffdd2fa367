/*
 * A callable reflected member: it can be invoked positionally or by argument map, and its
 * parameters, return type, type parameters, visibility and modality can be inspected.
 */
package com.gallavik.xdrop;

import java.util.List;
import java.util.Map;

public interface ReflectCallable extends ReflectAnnotated {
    Object call(Object... objArr);

    Object callBy(Map map);

    List getParameters();

    LazyDelegate getReturnType();

    List getTypeParameters();

    MemberVisibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();
}
