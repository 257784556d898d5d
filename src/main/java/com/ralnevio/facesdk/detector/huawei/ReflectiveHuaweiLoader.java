/*
 * Resolves a class by name, keeps one instance made with its no-argument constructor, and reports
 * that instance's released state by calling its isDetectorReleased method through Reflection.
 */
package com.ralnevio.facesdk.detector.huawei;

import com.ralnevio.common.references.Reflection;
import com.ralnevio.common.utils.Logger;

public class ReflectiveHuaweiLoader {
    public Object instance;

    public void load(String className) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as NullPointerException with a message, which stops the
            // constructor and any adapter built on it.
            throw new NullPointerException("Huawei Vision is absent. You should include Huawei Vision to your project.");
        }

        try {
            instance = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            // On instantiation failure the error is only logged and instance stays null.
            Logger.log(e);
        }
    }

    public boolean isDetectorReleased() {
        Object current = instance;
        Object result = Reflection.invoke(current, Reflection.findMethod(current, "isDetectorReleased"));
        // A null return from the reflective call counts as not released.
        return result != null && (Boolean) result;
    }

    public ReflectiveHuaweiLoader(String className) {
        load(className);
    }
}
