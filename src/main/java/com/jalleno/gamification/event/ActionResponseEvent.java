/*
 * Wraps one ActionResponse so the result of a fired rule travels as an event of its own type.
 */
package com.jalleno.gamification.event;

import com.jalleno.gamification.model.ActionResponse;

/**
 * Carries the result of a fired rule.
 */
public class ActionResponseEvent {
    private ActionResponse mActionResponse;

    public ActionResponseEvent(ActionResponse actionResponse) {
        mActionResponse = actionResponse;
    }

    public ActionResponse getActionResponse() {
        return mActionResponse;
    }
}
