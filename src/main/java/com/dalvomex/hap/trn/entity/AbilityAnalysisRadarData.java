/*
 * A plain holder of six integer values: judge, learn, score, select, task and totalScore. Each has
 * a getter and a setter with no checks, so any int, including a negative one, is accepted.
 */
package com.dalvomex.hap.trn.entity;

public class AbilityAnalysisRadarData {
    private int judge;
    private int learn;
    private int score;
    private int select;
    private int task;
    /**
     * Not computed from the other five values; it holds whatever is set, and like every field here
     * it defaults to 0.
     */
    private int totalScore;

    public int getJudge() {
        return judge;
    }

    public void setJudge(int judge) {
        this.judge = judge;
    }

    public int getLearn() {
        return learn;
    }

    public void setLearn(int learn) {
        this.learn = learn;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public int getTask() {
        return task;
    }

    public void setTask(int task) {
        this.task = task;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
