/*
 * Loads classes by package and simple name through reflection and instantiates them. For the
 * checked reflection failures it logs and returns null instead of throwing. classFromName resolves
 * the name and checks it against the expected type. The instanceFromName overloads build on it,
 * using either the no-argument constructor or a one-argument constructor, and instanceFromClass
 * skips the lookup. Each failure is logged at debug level.
 */
package com.altero.pugpigbolt.util;

import androidx.annotation.NonNull;

import com.altero.pugpigbolt.App;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ClassUtils {

    public static <TargetClass>Class<TargetClass> classFromName(@NonNull final String className, @NonNull final String packageName, @NonNull final Class<TargetClass> targetClass) {
        Class theClass;
        try {
            // The two parts are joined with a dot, so className must be relative to packageName:
            // "Foo" with "com.x" loads com.x.Foo. Class.forName also runs the class's static
            // initialisers on first load.
            theClass = Class.forName(packageName + "." + className);
        } catch (ClassNotFoundException e) {
            App.getLog().d("ClassUtils: ClassNotFoundException: %s", e.getMessage());
            return null;
        }

        // A class that exists but is neither the target type nor a subtype of it is rejected, so
        // the raw Class returned can be treated as Class<TargetClass>.
        if (theClass != null && !targetClass.isAssignableFrom(theClass)) {
            App.getLog().d("ClassUtils: Unexpected class type: %s isn't a %s", theClass.getCanonicalName(), targetClass.getCanonicalName());
            return null;
        }

        return theClass;


    }

    public static <TargetClass>TargetClass instanceFromClass(Class<TargetClass> targetClass) {

        try {
            // Class.newInstance needs an accessible no-argument constructor. Only the two listed
            // reflection exceptions are caught; anything else thrown propagates to the caller.
            return targetClass.newInstance();
        } catch (IllegalAccessException e) {
            App.getLog().d("ClassUtils: IllegalAccessException in classFromName (%s): %s", targetClass.getCanonicalName(), e.getMessage());
        } catch (InstantiationException e) {
            App.getLog().d("ClassUtils: InstantiationException in classFromName (%s): %s", targetClass.getCanonicalName(), e.getMessage());
        }
        return null;

    }

    public static <TargetClass>TargetClass instanceFromName(@NonNull final String className, @NonNull final String packageName, @NonNull final Class<TargetClass> targetClass) {

        try {
            Class theClass = classFromName(className, packageName, targetClass);
            if (theClass != null) {
                return (TargetClass)theClass.newInstance();
            }
        } catch (IllegalAccessException e) {
            App.getLog().d("ClassUtils: IllegalAccessException in instanceFromName (%s): %s", className, e.getMessage());
        } catch (InstantiationException e) {
            App.getLog().d("ClassUtils: InstantiationException in instanceFromName (%s): %s", className, e.getMessage());
        }

        return null;
    }

    public static <TargetClass, P1>TargetClass instanceFromName(@NonNull final String className, @NonNull final String packageName, @NonNull final Class<TargetClass> targetClass, @NonNull P1 arg) {
        try {
            Class theClass = classFromName(className, packageName, targetClass);
            if (theClass != null) {
                // The constructor is looked up by the argument's exact runtime class. A
                // constructor declared with a supertype or interface parameter is therefore not
                // found, and null is returned. A constructor this class cannot access is found,
                // but newInstance then throws IllegalAccessException, because accessibility is not
                // changed.
                Constructor<?> ctor = theClass.getDeclaredConstructor(arg.getClass());
                return (TargetClass)ctor.newInstance(arg);
            }
        } catch (IllegalAccessException e) {
            App.getLog().d("ClassUtils: IllegalAccessException in instanceFromName(x) (%s): %s", className, e.getMessage());
        } catch (InstantiationException e) {
            App.getLog().d("ClassUtils: InstantiationException in instanceFromName(x) (%s): %s", className, e.getMessage());
        } catch (NoSuchMethodException e) {
            App.getLog().d("ClassUtils: NoSuchMethodException in instanceFromName(x) (%s): %s", className, e.getMessage());
        } catch (InvocationTargetException e) {
            // InvocationTargetException means the constructor itself threw. It is logged with the
            // wrapper's message and null is returned.
            App.getLog().d("ClassUtils: InvocationTargetException in instanceFromName(x) (%s): %s", className, e.getMessage());
        }

        return null;

    }

}
