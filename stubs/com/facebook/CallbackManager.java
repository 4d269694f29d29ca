// Plain stand-in for the Facebook SDK's callback manager (a social sign-in service, not rebuilt
// here): no activity results come from Facebook, so there is nothing to hold.
package com.facebook;

/**
 * Declares no onActivityResult here, unlike the Facebook SDK's CallbackManager, so create returns
 * a manager that does nothing.
 */
public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
