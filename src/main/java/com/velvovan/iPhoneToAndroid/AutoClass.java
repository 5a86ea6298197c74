package com.velvovan.iPhoneToAndroid;

import com.velvovan.dcgt.GameSetting;

/**
 * Creates framework objects by class name. The game's own subclass (GameSetting.CLASS_PREFIX +
 * simple name) is created when it exists, else the named class itself.
 */
public class AutoClass {
	public static Object newInstance(String className) {
		return newInstance(className, new Class<?>[0], new Object[0]);
	}

	public static Object newInstance(String className, Class<?>[] types, Object[] args) {
		String simple = className.substring(className.lastIndexOf('.') + 1);
		try {
			return GameSetting.getClassByName(simple, className).getConstructor(types).newInstance(args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable c = e.getCause();
			if (c instanceof RuntimeException)
				throw (RuntimeException)c;
			throw new RuntimeException(c);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot create " + className, e);
		}
	}
}
