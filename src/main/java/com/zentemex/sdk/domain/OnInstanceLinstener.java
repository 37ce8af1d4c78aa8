/*
 * Called once a code-1 init config reply has been applied.
 */
package com.zentemex.sdk.domain;

public interface OnInstanceLinstener {
    void InstanceSuccess();
}
