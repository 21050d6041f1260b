// Stand-in for the com.torlelin.sdk request failure (com.torlelin.sdk.volley.VolleyError).
package com.torlelin.sdk.volley;

public class VolleyError extends Exception {
}
