/*
 * Plain data holders for match information, filled from JSON by LoganSquare through their public
 * fields; GameInfoList is the payload that the game-info request unwraps from ResultData.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * One match: the two teams, the score (when played) or an info text, and the kick-off time in
 * epoch milliseconds (trueTime: the time of day is known).
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class GameInfo {
    public Team hostTeam;
    public Team awayTeam;
    /**
     * Null when the answer carries no score array.
     */
    public int[] score;
    public String info;
    public long time;
    public boolean trueTime;

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Team {
        public String name;
        public String icon;
    }

    /** The matches and the index of the current one. */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class GameInfoList {
        /**
         * An index into list; nothing here checks it against the list's size.
         */
        public int current;
        public List<GameInfo> list;
    }
}
