package io.unico.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the string-hiding helpers (ReflectionCache, ClassResolver, ...). The obfuscated code asks
 * these helpers for classes whose names are hidden (encoded in tables that are empty in this copy),
 * then caches the methods it finds in the static maps below. This copy decodes nothing: every
 * lookup of a hidden name throws.
 */
public class HiddenNames {
    /** Message of the exception thrown wherever a hidden name or string would be needed. */
    public static final String HIDDEN = "hidden name: not readable in this copy";

    /** Method caches the callers fill (key: the caller's constant, value: a java.lang.reflect.Method). */
    @SuppressWarnings("rawtypes")
    public static final Map methods = new HashMap<Integer, Object>();
    @SuppressWarnings("rawtypes")
    public static final Map methodCache = new HashMap<Integer, Object>();
    @SuppressWarnings("rawtypes")
    public static final Map cache = new HashMap<Integer, Object>();

    protected HiddenNames() {
    }

    /** The exception for a hidden name. */
    public static IllegalStateException hidden() {
        return new IllegalStateException(HIDDEN);
    }

    public static Class<?> loadClass(Object... args) {
        throw hidden();
    }

    public static Class<?> resolveClass(Object... args) {
        throw hidden();
    }

    public static Class<?> findClass(Object... args) {
        throw hidden();
    }

    public static Class<?> load(Object... args) {
        throw hidden();
    }

    public static Class<?> resolve(Object... args) {
        throw hidden();
    }

    /** The hidden records (tables) a protected screen reads for its integrity check. */
    public static Object[] readRecords(Object... args) {
        throw hidden();
    }
}
