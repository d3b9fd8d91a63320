/*
 * Walks the target's class and its superclasses, and for each field marked ViewInject looks up the
 * view by id, either through ViewInjectable.findView or inside a given root, and stores it in the
 * field. The annotation's text resource, visibility and click method are then applied to that
 * view. The click method is resolved at parse time and wrapped in a listener that calls it by
 * reflection on each click. Parse must run after the views exist, such as after setContentView or
 * after root is inflated.
 */
package com.jaldara.lib.view.annotation.parser.impl;

import android.view.View;
import android.widget.TextView;

import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.lib.view.annotation.ViewInjectable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the {@link ViewInject} fields of an object, its own and those of its superclasses, and
 * hooks their click methods by name; the methods may be non-public.
 */
public class AnnotationViewParser {

    public void parse(ViewInjectable target) {
        inject(target, target, null);
    }

    /** Looks the views up in root. */
    public void parse(Object target, View root) {
        inject(target, null, root);
    }

    private void inject(Object target, ViewInjectable injectable, View root) {
        // The walk stops at the first android.* class, so only app classes are scanned and
        // framework superclasses such as Activity or Fragment are skipped.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                // The injectable is preferred to root. With neither, or when the id is not in the
                // layout, the field stays untouched and no text, visibility or click is applied.
                View view = injectable != null ? injectable.findView(inject.id())
                        : root != null ? root.findViewById(inject.id()) : null;
                if (view == null) {
                    continue;
                }
                try {
                    // setAccessible lets private fields be filled; a field whose type cannot hold
                    // the view makes set throw IllegalArgumentException, which is not caught here.
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                // Text is applied only to a TextView or a subclass such as Button; on any other
                // view a textId is ignored.
                if (inject.textId() != 0 && view instanceof TextView) {
                    ((TextView) view).setText(inject.textId());
                }
                // The value goes straight to setVisibility, so it should be View.VISIBLE,
                // INVISIBLE or GONE.
                if (inject.visible() != -1) {
                    view.setVisibility(inject.visible());
                }
                if (inject.clickMethod().length() > 0) {
                    // The lookup starts at the target's runtime class, not at c, so a subclass
                    // override wins; a missing method throws at parse time, not on the first
                    // click.
                    view.setOnClickListener(new MethodClickListener(target,
                            findMethod(target.getClass(), inject.clickMethod())));
                }
            }
        }
    }

    private static Method findMethod(Class<?> c, String name) {
        // Only a method taking exactly one View parameter matches; the first class up the chain
        // that declares one is used.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, View.class);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no method " + name + "(View)");
    }

    private static class MethodClickListener implements View.OnClickListener {
        private final Object target;
        private final Method method;

        MethodClickListener(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                method.invoke(target, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // The handler's own exception is passed on: unchecked ones as they are, checked
                // ones wrapped, so a crash shows the real cause instead of
                // InvocationTargetException.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }
}
