package com.galtenor.kxqp.avds;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/** Reflection helpers: a class loaded by name, its methods looked up through its superclasses. */
public class SkyReflectionUtil {
    private static final String TAG = "SkyReflectionUtil";

    /** Calls the method on target; null when the class or method is missing or the call throws. */
    public static Object invokeAllMethod(String className, Object target, ClassLoader loader, String method,
                                         Class<?>[] paramTypes, Object... args) {
        try {
            // With false, the lookup does not run the class's static initializer.
            for (Class<?> c = Class.forName(className, false, loader); c != null; c = c.getSuperclass()) {
                try {
                    // getDeclaredMethod sees only the class's own methods, so the loop climbs the
                    // superclasses. The most derived match wins.
                    Method m = c.getDeclaredMethod(method, paramTypes);
                    m.setAccessible(true);
                    // A void method or a null result also returns null, the same as a failure.
                    return m.invoke(target, args);
                } catch (NoSuchMethodException ignored) {
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "invokeAllMethod: " + className + "." + method + " " + e);
        }
        return null;
    }

    /** A new instance made with the matching constructor; null when that fails. */
    public static Object getNewInstance(String className, ClassLoader loader, Class<?>[] paramTypes) {
        try {
            // With true, the class is initialized here.
            Constructor<?> constructor = Class.forName(className, true, loader).getDeclaredConstructor(paramTypes);
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Throwable e) {
            Log.w(TAG, "getNewInstance: " + className + " " + e);
            return null;
        }
    }
}
