package com.dalvomex.hap.trn.entity;

/**
 * One axis of the radar chart: the data field it shows, its maximum and its label.
 */
public class AbilityAnalysisRadarConfig {
    private String field;
    private int max;
    private String text;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
