// Stand-in for Google Play services, which no registry serves: a failed sign-in.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
