// Stand-in for the ADAL library (com.microsoft.aad.adal): a failed sign-in.
package com.microsoft.aad.adal;

import java.util.List;
import java.util.Map;

public class AuthenticationException extends Exception {
    private final ADALError code;

    public AuthenticationException(ADALError code, String message) {
        super(message);
        this.code = code;
    }

    public ADALError getCode() {
        return code;
    }

    /** The stand-in calls no sign-in service, so a failure has no HTTP status: 0. */
    public int getServiceStatusCode() {
        return 0;
    }

    /** The stand-in calls no sign-in service, so a failure has no HTTP response headers: null. */
    public Map<String, List<String>> getHttpResponseHeaders() {
        return null;
    }
}
