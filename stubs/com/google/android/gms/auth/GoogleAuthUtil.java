// Stand-in for Google Play services' sign-in, which no registry serves: a token is handed out for
// a Google account that is on the device, and refused for any other.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.UUID;

public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				return UUID.randomUUID().toString();
			}
		}
		throw new GoogleAuthException("Unknown account: " + accountName);
	}

	public static void clearToken(Context context, String token) {
	}
}
