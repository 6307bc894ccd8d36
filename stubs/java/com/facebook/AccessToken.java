/* Stand-in for the Facebook SDK's com.facebook.AccessToken: the token of a signed-in Facebook user. */
package com.facebook;

public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
