// Stand-in for Facebook's FacebookException: not the real SDK; a failed login or dialog.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
