/*
 * A process-wide singleton that maps a class name to one instance, made by reflection on first
 * request.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.tool.etc.IMLogger;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Creates each module class by name once and keeps the instance.
 */
public class IMModules {
    private static final IMModules instance = new IMModules();
    private final HashMap<String, Object> modules = new HashMap<String, Object>();

    public static IMModules getInstance() {
        return instance;
    }

    /**
     * Synchronized so two threads asking at once share one instance.
     */
    public synchronized Object getModule(String className) {
        Object module = modules.get(className);
        if (module == null) {
            try {
                Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
                // Allows classes whose no-argument constructor is private.
                constructor.setAccessible(true);
                module = constructor.newInstance();
                modules.put(className, module);
            } catch (Exception e) {
                // On failure nothing is stored and null is returned, so the next call tries again.
                IMLogger.e("cannot create module " + className + " : " + e);
            }
        }
        return module;
    }
}
