/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager (a sign-in service that is not served here): the SDK's
 * answers come back through activity results; the stand-in's sign-in answers at once, so none is ever its own.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
