// Stand-in for Facebook's FacebookRequestError: not the real SDK; the HTTP status (-1 when no
// network was reached) and the message of a failed Graph request.
package com.facebook;

public class FacebookRequestError {
    private final int requestStatusCode;
    private final String errorMessage;

    FacebookRequestError(int requestStatusCode, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorMessage = errorMessage;
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    @Override
    public String toString() {
        return "HTTP " + requestStatusCode + ": " + errorMessage;
    }
}
