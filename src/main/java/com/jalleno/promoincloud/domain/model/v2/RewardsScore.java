/*
 * Gson-mapped score entry: a label string with actual and total amounts.
 */
package com.jalleno.promoincloud.domain.model.v2;

public class RewardsScore {
    public String score;
    public double actual;
    public double total;
}
