/*
 * Resolves Throwable.addSuppressed(Throwable) by reflection once, when the class loads, and keeps
 * it in addSuppressedMethod, or null when no match is found. Throwable's public methods are sorted
 * with FileSizeUtils.sort and scanned in that order.
 */
package com.gallavik.xdrop;

import java.lang.reflect.Method;

public abstract class ThrowableSuppressionReflector {
    public static final Method addSuppressedMethod;

    static {
        // look up Throwable.addSuppressed(Throwable) reflectively
        Method[] methods = Throwable.class.getMethods();
        FileSizeUtils.sort(methods);
        int length = methods.length;
        int index = 0;
        Method method = null;
        int i2 = 0;
        while (true) {
            if (i2 >= length) {
                // Reaching the end without a match leaves the field null.
                method = null;
                break;
            }
            Method element = methods[i2];
            if (FileSizeUtils.isEqual(element.getName(), "addSuppressed")) {
                Class<?>[] clsArrGetParameterTypes = element.getParameterTypes();
                FileSizeUtils.checkExpressionValue(clsArrGetParameterTypes, "getParameterTypes(...)");
                // Only a single-parameter method whose parameter is Throwable matches; any other
                // parameter count yields null for the comparison.
                Class<?> cls = clsArrGetParameterTypes.length == 1 ? clsArrGetParameterTypes[0] : null;
                if (FileSizeUtils.isEqual(cls, Throwable.class)) {
                    method = element;
                    break;
                }
            }
            i2++;
        }
        addSuppressedMethod = method;
        int length2 = methods.length;
        while (true) {
            if (index >= length2) {
                break;
            }
            if (FileSizeUtils.isEqual(methods[index].getName(), "getSuppressed")) {
                break;
            } else {
                index++;
            }
        }
    }
}
