/*
 * Receives logouts from the float view's menu, which calls only logoutSuccess.
 */
package com.zentemex.sdk.domain;

public interface OnLogoutListener {
    void logoutSuccess(LogoutcallBack logoutcallback);

    void logoutError(LogoutErrorMsg logouterrormsg);
}
