/*
 * Checks a string against Android's built-in e-mail address pattern, which must match the whole
 * string.
 */
package com.mivora.musikdangdutkoplopanturaterbaru;

import android.util.Patterns;

public class Utility {
	// Whether the string is an e-mail address
	public static boolean validate(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
