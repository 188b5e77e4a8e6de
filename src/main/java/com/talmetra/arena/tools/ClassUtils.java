/*
 * Maps a class to the class whose canonical name adds a trailing underscore, loaded by reflection
 * and returned either as a Class or as a new Fragment instance, and builds a long code from the
 * clock and a class hash.
 */
package com.talmetra.arena.tools;

import android.support.v4.app.Fragment;

import java.util.Date;

public class ClassUtils {

	/**
	 * Returns null for null input, and returns a class whose name already ends in an underscore
	 * unchanged. Otherwise a missing underscore class becomes a RuntimeException. Example:
	 * com.x.Foo resolves com.x.Foo_.
	 */
	public static Class<?> getAAClass(Class<?> maClass) {
		Class<?> aaClass = null;
		if (maClass != null) {
			if (!maClass.getCanonicalName().endsWith("_")) {
				String aaClassName = maClass.getCanonicalName() + "_";
				try {
					aaClass = Class.forName(aaClassName);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException("Cannot find class for" + aaClassName,
							e);
				}
			} else {
				aaClass = maClass;
			}
		}
		return aaClass;
	}

	/**
	 * The resolved class needs an accessible no-argument constructor; if instantiation fails, null
	 * is returned.
	 */
	public static Fragment getAAFragment(Class<?> maClass) {
		Fragment fragment = null;
		if (maClass != null) {
			if (!maClass.getCanonicalName().endsWith("_")) {
				String aaClassName = maClass.getCanonicalName() + "_";
				try {
					fragment = (Fragment) Class.forName(aaClassName)
							.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					new RuntimeException("Cannot find class for" + aaClassName,
							e);
				}
			} else {
				try {
					fragment = (Fragment) maClass.newInstance();
				} catch (InstantiationException e) {
				} catch (IllegalAccessException e) {
				}
			}
		}
		return fragment;
	}

	/**
	 * Adds the current time in milliseconds to the class hash code, so two calls for the same
	 * class in the same millisecond give the same value.
	 */
	public static long getSoleCode(Class<?> mClass) {
		Date date = new Date();
		return date.getTime() + mClass.hashCode();
	}
}
