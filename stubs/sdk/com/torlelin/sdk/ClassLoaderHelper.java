// Stand-in for the com.torlelin.sdk class lookup used by FileCache: the same lookup as
// ReflectionHelper.
package com.torlelin.sdk;

final class ClassLoaderHelper {
	static Class<?> loadClass(String name) throws ClassNotFoundException {
		return ReflectionHelper.loadClass(name);
	}
}
