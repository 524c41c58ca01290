package com.dalvomex.hap.trn.entity;

/**
 * 每日一练: the daily practice paper and whether the user has done it.
 */
public class Daily {
    private int participant_count;
    private int bonus_points;
    private int has_done;
    private long paper_id;

    public int getParticipant_count() {
        return participant_count;
    }

    public int getBonus_points() {
        return bonus_points;
    }

    public int getHas_done() {
        return has_done;
    }

    public long getPaper_id() {
        return paper_id;
    }
}
