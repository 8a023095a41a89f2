/*
 * Immutable holder carrying one string ID to whoever receives the event.
 */
package com.jalleno.tokk.events;

public class TOKKNewIDEvent {

    private String mID;

    public TOKKNewIDEvent(String id){
        mID = id;
    }

    public String getID() {
        return mID;
    }

}
