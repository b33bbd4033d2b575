// Stand-in for the ADAL library (com.microsoft.aad.adal): when interactive sign-in may reuse a cached token.
package com.microsoft.aad.adal;

public enum PromptBehavior {
    /** A cached, unexpired token of the account is reused. */
    Auto,
    /** A new token is always issued. */
    Always
}
