// Stand-in for the ADAL library (com.microsoft.aad.adal): no sign-in server or screen; the system
// property "adal.account" names the account that signs in (unset: interactive sign-in is cancelled).
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Date;

public class AuthenticationContext {
    private static final String ACCOUNT_PROPERTY = "adal.account";
    private static final String DOMAIN = "portal.example";
    private static final long LIFETIME_MS = 60L * 60L * 1000L;

    private final String authority;
    private final DefaultTokenCacheStore cache = new DefaultTokenCacheStore();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    /**
     * The context and validateAuthority are ignored here. ADAL keeps its cache through the context
     * and, when validateAuthority is true, checks the authority with the service.
     */
    public AuthenticationContext(Context context, String authority, boolean validateAuthority) {
        this.authority = authority;
    }

    public DefaultTokenCacheStore getCache() {
        return cache;
    }

    /** Interactive sign-in of the configured account; without one the user is taken to have cancelled. */
    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri,
            PromptBehavior prompt, AuthenticationCallback<AuthenticationResult> callback) {
        String account = configuredAccount();
        if (account == null) {
            answer(callback, null, new AuthenticationException(ADALError.AUTH_FAILED_CANCELLED,
                    "Sign-in cancelled: no account set in system property " + ACCOUNT_PROPERTY));
            return;
        }
        AuthenticationResult result = prompt == PromptBehavior.Auto ? cache.get(account) : null;
        answer(callback, result != null ? result : issue(account), null);
    }

    /** Silent sign-in succeeds only for the configured account; otherwise a prompt would be needed. */
    public void acquireTokenSilentAsync(String resource, String clientId, String userId,
            AuthenticationCallback<AuthenticationResult> callback) {
        String account = configuredAccount();
        if (account == null || !account.equalsIgnoreCase(userId)) {
            answer(callback, null, new AuthenticationException(ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED,
                    "No token for " + userId + " without a prompt"));
            return;
        }
        AuthenticationResult result = cache.get(account);
        // With no cached token for the account, this stub issues a new one. ADAL itself fails a
        // silent request that has no cached token to use, with
        // AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED.
        answer(callback, result != null ? result : issue(account), null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stand-in opens no sign-in screen, so no result of its own comes back here.
    }

    private static String configuredAccount() {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        return account == null || account.isEmpty() ? null : account;
    }

    private AuthenticationResult issue(String account) {
        byte[] nonce = new byte[8];
        random.nextBytes(nonce);
        StringBuilder hex = new StringBuilder();
        for (byte b : nonce) {
            hex.append(String.format("%02x", b));
        }
        UserInfo userInfo = new UserInfo(account, account + "@" + DOMAIN, authority);
        AuthenticationResult result = new AuthenticationResult("stub-token." + account + "." + hex,
                "stub-id." + account + "." + hex, userInfo, new Date(System.currentTimeMillis() + LIFETIME_MS),
                AuthenticationResult.AuthenticationStatus.Succeeded);
        cache.put(result);
        return result;
    }

    private void answer(final AuthenticationCallback<AuthenticationResult> callback,
            final AuthenticationResult result, final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
