// Stand-in for the cocos2d-android engine: calls public name() on an object by reflection.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.util.Log;

public class CCCallFunc extends CCInstantAction {
	protected final Object mObject;
	protected final String mSelector;

	protected CCCallFunc(Object t, String s) { mObject = t; mSelector = s; }
	public static CCCallFunc action(Object t, String selector) { return new CCCallFunc(t, selector); }
	@Override protected void execute() { perform(mObject, mSelector); }

	/**
	 * Unlike cocos2d-android, which looks the method up once when the action is built and only
	 * prints what the call throws, this stub searches on every run and rethrows it.
	 */
	public static void perform(Object obj, String name, Object... args) {
		if (obj != null) for (Method m : obj.getClass().getMethods()) {
			Class<?>[] p = m.getParameterTypes();
			if (!m.getName().equals(name) || p.length != args.length) continue;
			boolean ok = true;
			for (int i = 0; i < p.length; i++)
				ok &= p[i] == float.class ? args[i] instanceof Float : !p[i].isPrimitive() && (args[i] == null || p[i].isInstance(args[i]));
			if (!ok) continue;
			try {
				m.setAccessible(true);
				m.invoke(obj, args);
			} catch (InvocationTargetException e) {
				Throwable c = e.getCause();
				if (c instanceof RuntimeException) throw (RuntimeException) c;
				if (c instanceof Error) throw (Error) c;
				throw new RuntimeException(c);
			} catch (Exception e) {
				Log.e("cocos2d", "cannot call " + name + ": " + e);
			}
			return;
		}
		Log.e("cocos2d", "no public method " + name + " with " + args.length + " parameter(s) on " + obj);
	}
}
