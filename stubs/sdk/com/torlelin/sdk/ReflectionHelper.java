// Stand-in for the com.torlelin.sdk class lookup used by PreferenceStore and FileCache.
package com.torlelin.sdk;

final class ReflectionHelper {
	static Class<?> loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}
}
