/*
 * Creates objects by class name through GameSetting.getClassByName and lets an exception thrown by
 * the constructor surface as its own cause.
 */
package com.velvovan.iPhoneToAndroid;

import com.velvovan.dcgt.GameSetting;

import java.lang.reflect.InvocationTargetException;

public class AutoClass {
	public static Object newInstance(String className) {
		return newInstance(className, new Class<?>[0], new Object[0]);
	}

	public static Object newInstance(String className, Class<?>[] types, Object[] args) {
		// The simple name is what follows the last dot, e.g. "a.b.Cls" gives "Cls"; a name without
		// a dot stays whole, since lastIndexOf returns -1.
		String simple = className.substring(className.lastIndexOf('.') + 1);
		try {
			return GameSetting.getClassByName(simple, className).getConstructor(types).newInstance(args);
		} catch (InvocationTargetException e) {
			throw unwrap(e);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot create " + className, e);
		}
	}

	/**
	 * A runtime cause is returned as is, and any other cause, checked exceptions and Errors alike,
	 * comes back wrapped in a RuntimeException.
	 */
	public static RuntimeException unwrap(InvocationTargetException e) {
		Throwable c = e.getCause();
		return c instanceof RuntimeException ? (RuntimeException)c : new RuntimeException(c);
	}
}
