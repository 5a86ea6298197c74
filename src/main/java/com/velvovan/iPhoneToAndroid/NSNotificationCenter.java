/*
 * A process-wide registry of observer records holding the observer, notification name, selector
 * name and sender filter, where a null name or filter matches anything. postNotification copies
 * the list under the lock and calls observers outside it. It rechecks each record before the call,
 * so a record removed by an earlier callback in the same post is skipped.
 */
package com.velvovan.iPhoneToAndroid;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

// postNotification calls each observer's public selector(Object, NSDictionary), or selector(), by name.
public class NSNotificationCenter extends NSObject {
	private static NSNotificationCenter sDefault;
	private final ArrayList<Object[]> mObservers = new ArrayList<Object[]>(); // {observer, name, selector, object}

	public static synchronized NSNotificationCenter defaultCenter() {
		if (sDefault == null)
			sDefault = new NSNotificationCenter();
		return sDefault;
	}

	public synchronized void addObserver(Object observer, String name, String selector, Object object) {
		mObservers.add(new Object[] { observer, name, selector, object });
	}

	/**
	 * Walking backwards keeps removal from shifting indexes not yet visited, and every
	 * registration of the observer is removed.
	 */
	public synchronized void removeObserver(Object observer) {
		for (int i = mObservers.size() - 1; i >= 0; i--)
			if (mObservers.get(i)[0] == observer)
				mObservers.remove(i);
	}

	public void postNotification(String name, Object sender, NSDictionary userInfo) {
		ArrayList<Object[]> list;
		synchronized (this) {
			list = new ArrayList<Object[]>(mObservers);
		}
		for (Object[] o : list) {
			// The sender filter compares by identity, not equals.
			if ((o[1] != null && !o[1].equals(name)) || (o[3] != null && o[3] != sender))
				continue;
			synchronized (this) {
				// Object[] records compare by identity, so a record re-added during the post
				// counts as new and is not called by this post.
				if (!mObservers.contains(o))
					continue;
			}
			call(o[0], (String)o[2], sender, userInfo);
		}
	}

	/**
	 * getMethods lists public methods only, inherited ones included. A two-argument method must
	 * accept the non-null sender and userInfo; when several do, the last one listed is used, and a
	 * no-argument method is the fallback.
	 */
	private static void call(Object target, String selector, Object sender, NSDictionary userInfo) {
		Method two = null, none = null;
		for (Method m : target.getClass().getMethods()) {
			if (!m.getName().equals(selector))
				continue;
			Class<?>[] t = m.getParameterTypes();
			if (t.length == 2 && (userInfo == null || t[1].isInstance(userInfo)) && (sender == null || t[0].isInstance(sender)))
				two = m;
			else if (t.length == 0)
				none = m;
		}
		try {
			if (two != null)
				two.invoke(target, sender, userInfo);
			else if (none != null)
				none.invoke(target);
			else
				Log.w("NSNotificationCenter", target.getClass().getName() + " has no public " + selector);
		} catch (InvocationTargetException e) {
			// An exception from an observer propagates out of postNotification, so observers later
			// in the list are not called for that post.
			if (e.getCause() instanceof Error)
				throw (Error)e.getCause();
			throw AutoClass.unwrap(e);
		} catch (IllegalAccessException e) {
			Log.w("NSNotificationCenter", "Cannot call " + selector, e);
		}
	}
}
