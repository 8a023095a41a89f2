/*
 * Carries one error message string, readable through both the public field and the getter.
 */
package com.jalleno.builder.events;

public class NetworkErrorEvent {
    public String mMessage;

    public NetworkErrorEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
