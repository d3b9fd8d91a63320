package com.jaldara.lib.utils.beanutils.domain;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The setters of a bean class, used to fill one bean at a time from text (an XML parser's values).
 */
public class BeanPropertiesDescriptor {

    private final Map<String, Method> setters = new HashMap<String, Method>();

    private final boolean ignoreCase;

    private Object bean;

    /**
     * ignoreCase: property names are matched without regard to case.
     */
    public BeanPropertiesDescriptor(Class<?> clazz, boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
        for (Method m : clazz.getMethods()) {
            String name = m.getName();
            // The length check skips a method named just "set". With overloaded setters for one
            // name, the last one listed replaces the others.
            if (name.length() > 3 && name.startsWith("set") && m.getParameterTypes().length == 1) {
                // For example, setName gives "name". With ignoreCase, setURL gives "url".
                setters.put(key(Character.toLowerCase(name.charAt(3)) + name.substring(4)), m);
            }
        }
    }

    private String key(String property) {
        return ignoreCase ? property.toLowerCase() : property;
    }

    /**
     * The bean that later pushes write into.
     */
    public void updateBean(Object bean) {
        // Setters are collected once per class and only the target changes, so one descriptor can
        // fill many beans in turn.
        this.bean = bean;
    }

    public boolean isProperties(String property) {
        // null is never a property.
        return property != null && setters.containsKey(key(property));
    }

    public boolean isArray(String property) {
        Method setter = setters.get(key(property));
        return setter != null && setter.getParameterTypes()[0].isArray();
    }

    /**
     * Sets the property from text, or from an Object[] of texts for an array property, converted
     * to the property's type. Values of types it cannot convert, and empty text for a
     * non-text property, are skipped.
     */
    public void push(String property, Object value) throws Exception {
        Method setter = setters.get(key(property));
        // Unknown properties, and any push made before updateBean, are ignored.
        if (setter == null || bean == null) {
            return;
        }
        Class<?> type = setter.getParameterTypes()[0];
        Object converted;
        // An array property given a single value goes to convert as a whole. convert returns null
        // for array types, so the push is skipped.
        if (type.isArray() && value instanceof Object[]) {
            Object[] values = (Object[]) value;
            converted = Array.newInstance(type.getComponentType(), values.length);
            for (int i = 0; i < values.length; i++) {
                // Each element goes through String.valueOf, so a null element becomes the text
                // "null".
                Array.set(converted, i, convert(type.getComponentType(), String.valueOf(values[i])));
            }
        } else {
            // String.valueOf turns a null value into "null".
            converted = convert(type, String.valueOf(value));
        }
        // A null from convert means the property keeps its current value.
        if (converted != null) {
            setter.invoke(bean, converted);
        }
    }

    private static Object convert(Class<?> type, String text) {
        // Text and Object properties take the text as it is, even when it is empty.
        if (type == String.class || type == Object.class) {
            return text;
        }
        // Empty text never sets a non-text property.
        if (text.length() == 0) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            // A malformed number throws NumberFormatException out of push. The same holds for the
            // other number types below.
            return Integer.valueOf(text);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == boolean.class || type == Boolean.class) {
            // "1", or "true" in any case, gives true. Anything else, such as "yes" or "0", gives
            // false.
            return "1".equals(text) || Boolean.parseBoolean(text);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf(text);
        }
        // Other types, such as char or Date, return null and are skipped.
        return null;
    }
}
