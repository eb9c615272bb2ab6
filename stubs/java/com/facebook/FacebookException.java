// Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookException), which no registry serves.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
