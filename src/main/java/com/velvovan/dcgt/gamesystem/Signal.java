/*
 * A simple signal that calls registered listener methods through reflection. Each listener is kept
 * as a pair of target and Method. Adding the same pair twice is ignored, and removing by target
 * drops all of that target's methods. Dispatch passes the sender only to methods that take a
 * parameter, and logs failures instead of throwing them.
 */
package com.velvovan.dcgt.gamesystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import android.util.Log;

public class Signal {
	protected final ArrayList<Object[]> mListeners = new ArrayList<Object[]>();

	/**
	 * Null arguments are ignored. Targets are compared by identity and methods by equals.
	 */
	public void addListener(Object listener, Method method) {
		if (listener == null || method == null)
			return;
		for (Object[] l : mListeners)
			if (l[0] == listener && l[1].equals(method))
				return;
		mListeners.add(new Object[] { listener, method });
	}

	public void removeListener(Object listener) {
		// Runs backwards so removing an entry does not skip the one after it.
		for (int i = mListeners.size() - 1; i >= 0; i--)
			if (mListeners.get(i)[0] == listener)
				mListeners.remove(i);
	}

	public void removeAllListeners() {
		mListeners.clear();
	}

	public void dispatchWithSender(Object sender) {
		// Iterates over a snapshot, so listeners may add or remove entries during dispatch. The
		// contains check skips any listener removed earlier in the same dispatch.
		for (Object[] l : new ArrayList<Object[]>(mListeners)) {
			if (!mListeners.contains(l))
				continue;
			Method m = (Method) l[1];
			try {
				if (m.getParameterTypes().length == 0)
					m.invoke(l[0]);
				else
					m.invoke(l[0], sender);
			} catch (InvocationTargetException e) {
				// Exceptions thrown inside the listener are logged with their cause. Other
				// reflection errors are logged separately, and dispatch goes on.
				Log.e("Signal", m.getName() + " failed", e.getCause());
			} catch (Exception e) {
				Log.e("Signal", "cannot call " + m.getName() + " on " + l[0], e);
			}
		}
	}
}
