package com.galtenor.appmanager.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Holds the class loader through which classes of dynamically loaded jars (pay, ad, oaid sdks) are
 * looked up by name, and calls their methods by reflection. Callers set {@link #classLoader} to the
 * application's class loader before the first lookup; while it is unset, the loader of this class
 * is used. Every lookup or call that fails gives null.
 */
public class ClassLoaderHolder {
    private static final String TAG = "ClassLoaderHolder";

    public static ClassLoader classLoader;

    /**
     * Returns the class of that name, or null when it cannot be loaded (for example, its jar has not
     * been loaded yet).
     */
    public static Class loadClass(String className) {
        ClassLoader loader = classLoader != null ? classLoader : ClassLoaderHolder.class.getClassLoader();
        try {
            return Class.forName(className, true, loader);
        } catch (Throwable e) {
            Log.d(TAG, "loadClass: " + className + " not found, " + e);
            return null;
        }
    }

    /**
     * Calls the static method {@code methodName(paramType)} of target with arg and returns its
     * result, or null when the call fails.
     */
    public static Object invokeStaticMethod(Class paramType, Object arg, String methodName, Class target) {
        try {
            Method method = target.getDeclaredMethod(methodName, paramType);
            method.setAccessible(true);
            return method.invoke(null, arg);
        } catch (Throwable e) {
            Log.e(TAG, "invokeStaticMethod: " + methodName + " on " + target + ", " + e);
            return null;
        }
    }

    /**
     * Calls {@code methodName(paramTypes)} with args and returns its result, or null when the call
     * fails. A Class target gets its static method called; any other object gets its own
     * (possibly inherited) instance method called.
     */
    public static Object invokeMethod(Class[] paramTypes, Object[] args, String methodName, Object target) {
        try {
            if (target instanceof Class) {
                Method method = ((Class) target).getDeclaredMethod(methodName, paramTypes);
                method.setAccessible(true);
                return method.invoke(null, args);
            }
            Method method = findMethod(target.getClass(), methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            Log.e(TAG, "invokeMethod: " + methodName + " on " + target + ", " + e);
            return null;
        }
    }

    private static Method findMethod(Class cls, String methodName, Class[] paramTypes)
            throws NoSuchMethodException {
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + methodName);
    }
}
