// Stand-in for the ADAL library (com.microsoft.aad.adal): the signed-in user.
package com.microsoft.aad.adal;

/**
 * ADAL's UserInfo also carries given and family names, which this stub lacks.
 */
public class UserInfo {
    private final String userId;
    private final String displayableId;
    private final String identityProvider;

    public UserInfo(String userId, String displayableId, String identityProvider) {
        this.userId = userId;
        this.displayableId = displayableId;
        this.identityProvider = identityProvider;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayableId() {
        return displayableId;
    }

    public String getIdentityProvider() {
        return identityProvider;
    }
}
