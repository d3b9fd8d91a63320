package com.jaldara.lib.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field to be looked up by id. Optional: a method name taking a View that handles
 * clicks, a string resource set as text, and a visibility set once (-1 leaves it as it is).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int id();

    String clickMethod() default "";

    /**
     * 0 means no text. Only a TextView or subclass gets it.
     */
    int textId() default 0;

    /**
     * -1 is the "leave as is" marker. Use View.VISIBLE, INVISIBLE or GONE.
     */
    int visible() default -1;
}
