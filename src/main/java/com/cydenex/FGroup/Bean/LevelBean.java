package com.cydenex.FGroup.Bean;

import java.io.Serializable;

/**
 * One row of the activity or charm level table: the score at which level starts. Serializable
 * because UserManager stores the tables.
 */
public class LevelBean implements Serializable {

    private int score;
    private String level;

    public int getScore() {
        return score;
    }

    public String getLevel() {
        return level;
    }
}
