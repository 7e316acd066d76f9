// Stand-in for the Facebook SDK (not served here): its runtime exception.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
