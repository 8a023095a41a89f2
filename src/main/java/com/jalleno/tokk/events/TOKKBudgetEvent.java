/*
 * Immutable holder carrying one int budget value to whoever receives the event.
 */
package com.jalleno.tokk.events;

public class TOKKBudgetEvent {

    private int mBudget;

    public TOKKBudgetEvent(int budget){
        mBudget = budget;
    }

    public int getBudget() {
        return mBudget;
    }
}
