// Stand-in for the com.torlelin.sdk class lookup used by PreferenceStore.
package com.torlelin.sdk;

final class ReflectionHelper {
	static Class<?> loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}
}
