/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties
 * class, which is looked up once when the class loads.
 */
package com.seldedex.android.support.logging;

import java.lang.reflect.Method;

public final class SystemProperties {

	private static Class<?> systemPropertiesClass = null;

	static {
		try {
			systemPropertiesClass = Class.forName("android.os.SystemProperties");
		} catch (ClassNotFoundException e) { }
	}

	/**
	 * Returns null on any failure, including when that class could not be loaded and the field
	 * stayed null.
	 */
	public static String get(String key) {
		String result = null;
		try {
			Method m = systemPropertiesClass.getMethod("get", String.class);
			result = (String) m.invoke(null, key);
		} catch (Exception e) { }
		return result;
	}
	
	/**
	 * Calls the two-argument get, passing null as the default.
	 */
	public static String getWithDefault(String key) {
		String result = null;
		try {
			Method m = systemPropertiesClass.getMethod("get", String.class, String.class);
			result = (String) m.invoke(null, key, null);
		} catch (Exception e) { }
		return result;
	}
}
