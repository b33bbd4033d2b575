// Stand-in for the ADAL library (com.microsoft.aad.adal): the tokens a sign-in gives.
package com.microsoft.aad.adal;

import java.util.Date;

public class AuthenticationResult {
    /**
     * Only Succeeded exists in this stub; ADAL's enum also has Cancelled and Failed.
     */
    public enum AuthenticationStatus {
        Succeeded
    }

    private final String accessToken;
    private final String idToken;
    private final UserInfo userInfo;
    private final Date expiresOn;
    private final AuthenticationStatus status;

    public AuthenticationResult(String accessToken, String idToken, UserInfo userInfo, Date expiresOn,
            AuthenticationStatus status) {
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.userInfo = userInfo;
        this.expiresOn = expiresOn;
        this.status = status;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Date getExpiresOn() {
        return expiresOn;
    }

    public AuthenticationStatus getStatus() {
        return status;
    }
}
