/*
 * Holds a search answer with one list per result kind: papers, subjects, resources and users.
 */
package com.dalvomex.hap.trn.entity;

import java.util.List;

/**
 * 搜索结果: the matches of each asked type.
 */
public class SearchEntity {
    /**
     * A list can be null when its kind was not part of the query, so callers check for null before
     * iterating.
     */
    private List<Paper> paper;
    private List<Subject> subject;
    private List<Resource> resource;
    private List<User> user;

    public List<Paper> getPaper() {
        return paper;
    }

    public List<Subject> getSubject() {
        return subject;
    }

    public List<Resource> getResource() {
        return resource;
    }

    public List<User> getUser() {
        return user;
    }

    public static class Paper {
        private String paper_name;

        public String getPaper_name() {
            return paper_name;
        }
    }

    public static class Subject {
        /**
         * subject_id is a boxed Long and can be null, unlike the primitive ids of Resource and
         * User, which read 0 when absent.
         */
        private Long subject_id;
        private String su_name;
        private String su_type;

        public Long getSubject_id() {
            return subject_id;
        }

        public String getSu_name() {
            return su_name;
        }

        public String getSu_type() {
            return su_type;
        }
    }

    public static class Resource {
        private long resource_id;
        private String r_name;

        public long getResource_id() {
            return resource_id;
        }

        public String getR_name() {
            return r_name;
        }
    }

    public static class User {
        private long userid;
        private String username;

        public long getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }
    }
}
