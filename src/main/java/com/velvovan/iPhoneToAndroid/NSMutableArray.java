/*
 * A list of objects backed by an ArrayList, iterable for for-each loops, and read and written as
 * an array by NSDictionary's plist code.
 */
package com.velvovan.iPhoneToAndroid;

import java.util.ArrayList;
import java.util.Iterator;

public class NSMutableArray extends NSObject implements Iterable<Object> {
	protected final ArrayList<Object> mArray = new ArrayList<Object>();

	public int count() { return mArray.size(); }

	/**
	 * The long index is cast to int; an index outside the list throws IndexOutOfBoundsException.
	 */
	public Object objectAtIndex(long index) { return mArray.get((int)index); }

	public void addObject(Object obj) { mArray.add(obj); }

	public void removeObjectAtIndex(int index) { mArray.remove(index); }

	public void removeAllObjects() { mArray.clear(); }

	@Override
	public Iterator<Object> iterator() { return mArray.iterator(); }

	@Override
	public String toString() { return mArray.toString(); }
}
