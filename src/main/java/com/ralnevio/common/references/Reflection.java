/*
 * Both methods log the failure and return null, so a null result can also mean a method that
 * returned null or void.
 */
package com.ralnevio.common.references;

import com.ralnevio.common.utils.Logger;

import java.lang.reflect.Method;

/**
 * Reflective calls for optional libraries: a missing method or a failed call gives null.
 */
public final class Reflection {
    private Reflection() {
    }

    public static Method findMethod(Object target, String name, Class<?>... parameterTypes) {
        try {
            // getMethod finds public methods only, inherited ones included; a null target also
            // ends in the catch.
            return target.getClass().getMethod(name, parameterTypes);
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }

    public static Object invoke(Object target, Method method, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }
}
