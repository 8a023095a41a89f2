/*
 * Wraps a list of UserWearablesResponse entries in an event object for delivery to listeners.
 */
package com.jalleno.tokk.events;

import com.jalleno.tokk.model.UserWearablesResponse;

import java.util.List;

public class TOKKUserWearablesEvent {

    List<UserWearablesResponse> mList;

    public TOKKUserWearablesEvent(List<UserWearablesResponse> wearableList){
        // Keeps the caller's list reference, so later changes to that list show through getList.
        mList = wearableList;
    }

    public List<UserWearablesResponse> getList() {
        return mList;
    }
}
