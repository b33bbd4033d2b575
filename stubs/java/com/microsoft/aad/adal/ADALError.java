// Stand-in for the ADAL library (com.microsoft.aad.adal): the error codes the app checks.
package com.microsoft.aad.adal;

public enum ADALError {
    AUTH_FAILED_CANCELLED,
    AUTH_FAILED_NO_TOKEN,
    AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED,
    NO_NETWORK_CONNECTION_POWER_OPTIMIZATION
}
