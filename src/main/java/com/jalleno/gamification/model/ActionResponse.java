package com.jalleno.gamification.model;

import java.util.List;

/**
 * Result of a fired rule: the points gained and the names of the levels reached. Gson fills the
 * fields by name.
 */
public class ActionResponse {
    public GainedPoints gainedPoints;
    public List<String> gainedLevel;

    public static class GainedPoints {
        public int BASE;
    }
}
