/*
 * Reflection helpers that treat a class's public methods, inherited ones included, as bean
 * properties. findAllProperties walks each one-argument setX method, derives the property name,
 * and keeps it only when a getter with exactly the setter's parameter type exists. findGetter and
 * findSetter do the name lookups the other methods share, and pushValue and getValue invoke what
 * they find.
 */
package com.jaldara.lib.utils.beanutils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bean properties are the getX/isX and setX method pairs; a property's name is X with a lower-case
 * first letter.
 */
public class BeanUtils {

    public static String lowerCaseFieldName(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        // Only the first character changes: "Name" gives "name" and "URL" gives "uRL"; null and ""
        // come back as given.
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Names of the properties with both a getter and a setter that the handler (if any) confirms
     * on both, sorted.
     */
    public static List<String> findAllProperties(Class<?> clazz, BeanUtilsHandler handler) {
        List<String> properties = new ArrayList<String>();
        for (Method setter : clazz.getMethods()) {
            if (!setter.getName().startsWith("set") || setter.getParameterTypes().length != 1) {
                continue;
            }
            String name = lowerCaseFieldName(setter.getName().substring(3));
            Method getter = findGetter(clazz, name);
            // Types must match exactly, so an int getter paired with an Integer setter is not a
            // property.
            if (getter == null || getter.getReturnType() != setter.getParameterTypes()[0]) {
                continue;
            }
            // With no handler every pair is taken; with one, both the getter and the setter must
            // pass.
            if (handler == null || (handler.confim(getter) && handler.confim(setter))) {
                properties.add(name);
            }
        }
        Collections.sort(properties);
        return properties;
    }

    public static Class<?> findPropertiesType(Class<?> clazz, String property) {
        Method getter = findGetter(clazz, property);
        return getter == null ? null : getter.getReturnType();
    }

    public static void pushValue(String property, Object value, Object bean) throws Exception {
        Method setter = findSetter(bean.getClass(), property);
        if (setter == null) {
            throw new NoSuchMethodException("no setter for " + property);
        }
        // An exception thrown by the setter arrives wrapped in InvocationTargetException.
        setter.invoke(bean, value);
    }

    public static Object getValue(String property, Class<?> clazz, Object bean) throws Exception {
        // The getter comes from clazz, not from the bean's class, so bean must be an instance of
        // clazz for invoke to succeed.
        Method getter = findGetter(clazz, property);
        if (getter == null) {
            throw new NoSuchMethodException("no getter for " + property);
        }
        return getter.invoke(bean);
    }

    static Method findGetter(Class<?> clazz, String property) {
        // property must be non-empty, since charAt(0) throws on ""; "name" gives the suffix
        // "Name".
        String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method m : clazz.getMethods()) {
            // Either getName or isName counts, and the first match wins; void methods are skipped,
            // and getClass makes "class" readable.
            if (m.getParameterTypes().length == 0 && m.getReturnType() != void.class
                    && (m.getName().equals("get" + suffix) || m.getName().equals("is" + suffix))) {
                return m;
            }
        }
        return null;
    }

    static Method findSetter(Class<?> clazz, String property) {
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
                return m;
            }
        }
        return null;
    }
}
