// Stand-in for the Umeng social SDK's error type (com.umeng.socialize.exception.SocializeException).
// The stand-in never reports an error.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
