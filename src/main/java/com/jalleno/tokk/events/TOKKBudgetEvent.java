package com.jalleno.tokk.events;

/**
 * Carries a budget as given; zero or negative values are not rejected.
 */
public class TOKKBudgetEvent {

    private int mBudget;

    public TOKKBudgetEvent(int b){
        mBudget = b;
    }

    public int getBudget() {
        return mBudget;
    }
}
