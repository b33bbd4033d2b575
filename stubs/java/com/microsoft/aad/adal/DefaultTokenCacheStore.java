// Stand-in for the ADAL library (com.microsoft.aad.adal): the token cache of an AuthenticationContext, in memory.
package com.microsoft.aad.adal;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DefaultTokenCacheStore {
    private final Map<String, AuthenticationResult> results = new HashMap<String, AuthenticationResult>();

    /** The account's cached result, or null when there is none or it has expired. */
    synchronized AuthenticationResult get(String userId) {
        AuthenticationResult result = results.get(userId.toLowerCase(Locale.ROOT));
        if (result == null || result.getExpiresOn().getTime() <= System.currentTimeMillis()) {
            return null;
        }
        return result;
    }

    synchronized void put(AuthenticationResult result) {
        results.put(result.getUserInfo().getUserId().toLowerCase(Locale.ROOT), result);
    }

    public synchronized void removeAll() {
        results.clear();
    }
}
