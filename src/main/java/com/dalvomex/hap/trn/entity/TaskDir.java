/*
 * Describes one exam paper. The server-given fields are read-only. The start, end and range fields
 * have setters and are filled on the device.
 */
package com.dalvomex.hap.trn.entity;

/**
 * 考试: an exam paper; start, end and the two ranges are set on the client from the server time.
 */
public class TaskDir {
    private long paper_id;
    private String paper_name;
    /**
     * Start and end times come as text, so comparing them with the clock needs parsing first.
     */
    private String startdatetime;
    private String enddatetime;
    private int has_done;
    private int question_count;
    private int bonus_points;
    private int time_len;
    /**
     * The start and end flags default to false until client code sets them, so a fresh instance
     * reads as neither started nor ended.
     */
    private boolean start;
    private boolean end;
    /**
     * The range times default to 0 until set.
     */
    private long rangeStartTime;
    private long rangeEndTime;

    public long getPaper_id() {
        return paper_id;
    }

    public String getPaper_name() {
        return paper_name;
    }

    public String getStartdatetime() {
        return startdatetime;
    }

    public String getEnddatetime() {
        return enddatetime;
    }

    public int getHas_done() {
        return has_done;
    }

    public int getQuestion_count() {
        return question_count;
    }

    public int getBonus_points() {
        return bonus_points;
    }

    public int getTime_len() {
        return time_len;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public long getRangeStartTime() {
        return rangeStartTime;
    }

    public void setRangeStartTime(long rangeStartTime) {
        this.rangeStartTime = rangeStartTime;
    }

    public long getRangeEndTime() {
        return rangeEndTime;
    }

    public void setRangeEndTime(long rangeEndTime) {
        this.rangeEndTime = rangeEndTime;
    }
}
