package com.jaldara.lib.utils.beanutils;

import java.lang.reflect.Method;

/**
 * Decides whether a property, given by its getter or setter, is taken.
 */
public interface BeanUtilsHandler {

    /**
     * Called once for the getter and once for the setter. Both calls must return true for the
     * property to be taken.
     */
    boolean confim(Method m);
}
