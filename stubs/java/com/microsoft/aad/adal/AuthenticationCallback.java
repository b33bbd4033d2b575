// Stand-in for the ADAL library (com.microsoft.aad.adal): the sign-in answer, called on the main thread.
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {
    void onSuccess(T result);

    void onError(Exception exc);
}
