/*
 * Stand-in for Google Play services' GoogleAuthUtil (sign-in is not rebuilt here): the members that
 * google-api-client-android's GoogleAccountCredential calls. The token is the account's name, which
 * the YouTube stub (stubs/host) reads as the caller.
 */
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null)
            throw new GoogleAuthException("No account selected");
        return accountName;
    }

    /**
     * Does nothing, unlike Play services, which drops the token from its cache.
     */
    public static void invalidateToken(Context context, String token) {
    }
}
