// Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookOperationCanceledException), which no registry serves.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
