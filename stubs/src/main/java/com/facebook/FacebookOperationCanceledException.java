// Stand-in for Facebook's FacebookOperationCanceledException: not the real SDK; the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
