/*
 * Called on the main thread each time a login request completes.
 */
package com.zentemex.sdk.domain;

public interface OnLoginListener {
    void loginSuccess(LogincallBack logincallback);

    void loginError(LoginErrorMsg loginerrormsg);
}
