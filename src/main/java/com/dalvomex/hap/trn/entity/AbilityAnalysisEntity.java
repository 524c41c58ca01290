/*
 * Holds the ability-analysis answer: an overall score and a list of per-dimension results.
 */
package com.dalvomex.hap.trn.entity;

import java.util.List;

/**
 * 能力分析: one entry per dimension; dimension_score, scorecount and capscorecount may be null.
 */
public class AbilityAnalysisEntity {
    private List<CapacityVOSetBean> capacityVOSet;
    /**
     * The int fields read 0 when the answer does not set them. The Integer fields keep null, so
     * callers must check them before unboxing.
     */
    private int score;
    private Integer capscorecount;

    public List<CapacityVOSetBean> getCapacityVOSet() {
        return capacityVOSet;
    }

    public int getScore() {
        return score;
    }

    public Integer getCapscorecount() {
        return capscorecount;
    }

    public static class CapacityVOSetBean {
        private String dimension_type;
        private int comp_count;
        private int all_count;
        /**
         * correct_percent is kept as the server's text and is not a number, so any arithmetic
         * needs parsing first.
         */
        private String correct_percent;
        private Integer dimension_score;
        private Integer scorecount;

        public String getDimension_type() {
            return dimension_type;
        }

        public int getComp_count() {
            return comp_count;
        }

        public int getAll_count() {
            return all_count;
        }

        public String getCorrect_percent() {
            return correct_percent;
        }

        public Integer getDimension_score() {
            return dimension_score;
        }

        public Integer getScorecount() {
            return scorecount;
        }
    }
}
