// Stand-in for the Tencent MTA analytics SDK configuration (com.tencent.stat.StatConfig):
// accepts the call and keeps nothing.
package com.tencent.stat;

public class StatConfig {
	public static void setDebugEnable(boolean debug) {
	}
}
