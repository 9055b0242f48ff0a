// Stand-in for the Helpshift SDK's authentication failure reasons (SDK not served here).
package com.helpshift.delegate;

public enum AuthenticationFailureReason {
    AUTH_TOKEN_NOT_PROVIDED(0),
    INVALID_AUTH_TOKEN(1);

    private final int value;

    AuthenticationFailureReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
