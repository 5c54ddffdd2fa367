package com.gallavik.xdrop;

import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective access to hidden fields and methods (Wi-Fi AP and P2P internals), and process-wide
 * state set at startup: the dispatchers, the start of today, the SD card document root.
 */
public abstract class ReflectUtils {
    /** The last field looked up by field(); kept so repeated lookups of one name are cheap. */
    public static volatile Field cachedField;
    public static volatile Field field;

    public static TaskDispatcher primaryDispatcher;
    public static TaskDispatcher dispatcher;
    /** Epoch ms of today's local midnight, set at startup. */
    public static long dayStartMillis;
    public static boolean classAvailable;
    public static int sdkLevel;
    /** The hotspot share page is running. */
    public static volatile boolean active;
    /** When a network connection was last handled (epoch ms). */
    public static volatile long lastNetworkConnectedTime;
    /** The writable document tree of the SD card, once the user granted it. */
    public static volatile DocumentFileImpl sdCardRoot;

    /** The field named name in target's class or a superclass, made accessible; null if none. */
    public static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                cachedField = f;
                field = f;
                return f;
            } catch (NoSuchFieldException ignored) {
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /** The value of target's field name, or null when it has none or can't be read. */
    public static Object getField(Object target, String name) {
        if (target == null) {
            return null;
        }
        Field f = findField(target.getClass(), name);
        if (f == null) {
            return null;
        }
        try {
            return f.get(target);
        } catch (Exception e) {
            return null;
        }
    }

    /** Sets target's field name; false when it has none or it can't be written. */
    public static boolean setField(Object target, String name, Object value) {
        if (target == null) {
            return false;
        }
        Field f = findField(target.getClass(), name);
        if (f == null) {
            return false;
        }
        try {
            f.set(target, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Object getPrivateField(Object target, String name) {
        return getField(target, name);
    }

    public static boolean setPrivateField(Object target, String name, Object value) {
        return setField(target, name, value);
    }

    public static Object getFieldValue(Object target, String name) {
        return getField(target, name);
    }

    /**
     * Calls target's method name (public or declared, in the class or a superclass) with the
     * given parameter types and arguments (null for none); null when it is missing or throws.
     */
    public static Object callMethod(Object target, String name, Class[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        Class[] t = types == null ? new Class[0] : types;
        Object[] a = args == null ? new Object[0] : args;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, t);
                m.setAccessible(true);
                return m.invoke(target, a);
            } catch (NoSuchMethodException ignored) {
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static Object invoke(Object target, String name, Class[] types, Object[] args) {
        return callMethod(target, name, types, args);
    }

    public static Object invokeMethod(Object target, String name, Class[] types, Object[] args) {
        return callMethod(target, name, types, args);
    }

    /** Keeps the SD card document tree the user granted for writing. */
    public static void submit(DocumentFileImpl root) {
        sdCardRoot = root;
    }

    /** Whether a list row can be checked: files can, folders (groups) can't. */
    public static boolean isChecked(ContentItem2 item) {
        return item != null && !(item instanceof AppGroup);
    }

    public static boolean isP2pSupported() {
        try {
            return AppContext.context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
