/*
 * Part of the libMain stand-in (see LibMain): what libMain does through JNI — FindClass, Get(Static)MethodID +
 * Call*Method, Get/Set*Field by name — done with reflection, which, like JNI, ignores Java access rules. libMain reaches
 * the package-private receivers and callbacks of melrarix.hyperplayer this way.
 */
package stubs.nativeplayer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class Jni {

	static final Class<?> I = int.class;

	private Jni() {
	}

	/** FindClass: the class, or null when the program has none of that name. */
	static Class<?> find(String name) {
		try {
			return Class.forName(name, true, Jni.class.getClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}

	static Object callStatic(String cls, String name, Class<?>[] sig, Object... args) {
		Class<?> c = find(cls);
		if (c == null)
			throw new NoClassDefFoundError(cls);
		return invoke(c, null, name, sig, args);
	}

	static Object call(Object obj, String name, Class<?>[] sig, Object... args) {
		return invoke(obj.getClass(), obj, name, sig, args);
	}

	static boolean has(Object obj, String name, Class<?>... sig) {
		return method(obj.getClass(), name, sig) != null;
	}

	static int callInt(Object obj, String name, Class<?>[] sig, Object... args) {
		return ((Number) call(obj, name, sig, args)).intValue();
	}

	static void setInt(Object obj, String field, int v) {
		try {
			Field f = field(obj.getClass(), field);
			f.setInt(obj, v);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object getStatic(String cls, String field) {
		Class<?> c = find(cls);
		if (c == null)
			return null;
		try {
			return field(c, field).get(null);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object get(Object obj, String field) {
		try {
			return field(obj.getClass(), field).get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static Class<?>[] sig(Class<?>... types) {
		return types;
	}

	private static Field field(Class<?> c, String name) {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldError(c.getName() + "." + name);
	}

	private static Method method(Class<?> c, String name, Class<?>[] sig) {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Method m = k.getDeclaredMethod(name, sig);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static Object invoke(Class<?> c, Object obj, String name, Class<?>[] sig, Object[] args) {
		Method m = method(c, name, sig);
		if (m == null)
			throw new NoSuchMethodError(c.getName() + "." + name);
		try {
			return m.invoke(obj, args);
		} catch (InvocationTargetException e) {
			// A checked exception from the called method comes out wrapped in
			// IllegalStateException, and every exception is thrown straight to the caller. JNI's
			// Call*Method does not do this: it returns and leaves the original exception pending
			// for the native code to check.
			Throwable t = e.getCause();
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new IllegalStateException(t);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
