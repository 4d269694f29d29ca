// Plain stand-in for the Facebook SDK's exception.
package com.facebook;

/**
 * Has only a no-argument constructor here; the Facebook SDK's also takes a message.
 */
public class FacebookException extends RuntimeException {
}
