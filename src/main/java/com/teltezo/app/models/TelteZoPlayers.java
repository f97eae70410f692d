/*
 * Holds one player's score, time left and reversedScoreTime as plain fields with getters and
 * setters. The class itself neither computes nor checks these values.
 */
package com.teltezo.app.models;

/**
 * A player's entry under oneVoneMatch/<matchKey>/players/<userId>.
 */
public class TelteZoPlayers {

    private int score;
    private long timeLeft;
    private long reversedScoreTime;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    public long getReversedScoreTime() {
        return reversedScoreTime;
    }

    public void setReversedScoreTime(long reversedScoreTime) {
        this.reversedScoreTime = reversedScoreTime;
    }
}
