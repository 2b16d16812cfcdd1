package com.ixrovex.tdv.kcpq.utils;

import java.lang.reflect.Method;

public class ReflectionHelper {

    /** The method of that name and parameters declared by cls or the nearest superclass that has it. */
    public static Method getMethod(Class<?> cls, String name, Class<?>[] paramTypes) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, paramTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
