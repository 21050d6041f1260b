// Stand-in for the com.torlelin.sdk error named in PreferenceStore's throws clause.
package com.torlelin.sdk;

public class BackendException extends Exception {
}
