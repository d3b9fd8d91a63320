/*
 * A runnable that finds a method by name on the listener's class or a superclass. It picks the
 * first method whose parameter count and types fit the stored arguments and invokes it. Any
 * failure, including finding no match, is printed and swallowed.
 */
package com.jaldara.lib.manager.command;

import java.lang.reflect.Method;

/**
 * 按方法名调用监听者的方法。同名方法按参数个数和类型区分，私有类的方法也能调用。
 */
public class ListenerCommand implements Runnable {

	private Object listener;
	private String method;
	private Object[] args;

	public ListenerCommand(Object listener, String method, Object... args) {
		this.listener = listener;
		this.method = method;
		// A null varargs array becomes an empty one, so matches can always compare lengths.
		this.args = args == null ? new Object[0] : args;
	}

	@Override
	public void run() {
		try {
			Method m = findMethod(listener.getClass());
			if (m == null) {
				throw new NoSuchMethodException(listener.getClass().getName() + "." + method);
			}
			m.setAccessible(true);
			m.invoke(listener, args);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private Method findMethod(Class<?> c) {
		// The search walks up to Object, so inherited non-public methods are found as well. Among
		// several overloads that fit, the winner depends on getDeclaredMethods order, which is not
		// defined.
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(method) && matches(m.getParameterTypes())) {
					return m;
				}
			}
		}
		return null;
	}

	private boolean matches(Class<?>[] types) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// A null argument fits any reference parameter but no primitive one, because invoke
			// cannot unbox null.
			if (args[i] == null) {
				if (types[i].isPrimitive()) {
					return false;
				}
			} else if (!box(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> c) {
		if (!c.isPrimitive()) {
			return c;
		}
		if (c == int.class) {
			return Integer.class;
		} else if (c == long.class) {
			return Long.class;
		} else if (c == boolean.class) {
			return Boolean.class;
		} else if (c == double.class) {
			return Double.class;
		} else if (c == float.class) {
			return Float.class;
		} else if (c == short.class) {
			return Short.class;
		} else if (c == byte.class) {
			return Byte.class;
		}
		// char is the only primitive left by this point, because void never appears as a parameter
		// type.
		return Character.class;
	}
}
