package com.jalleno.gamification.event;

/**
 * Carries the username of the registered player.
 */
public class RegisterPlayerEvent {
    private String mUsername;

    public RegisterPlayerEvent(String username) {
        mUsername = username;
    }

    public String getUsername() {
        return mUsername;
    }
}
