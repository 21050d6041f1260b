// Stand-in for the Tencent MTA analytics SDK start-up failure (com.tencent.stat.MtaSDkException).
// The stand-in StatService never throws it.
package com.tencent.stat;

public class MtaSDkException extends Exception {
}
