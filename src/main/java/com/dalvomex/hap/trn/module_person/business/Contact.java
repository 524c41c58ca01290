/*
 * A single response shape shared by the three contact calls. Which lists are filled depends on the
 * call. queryContact fills data with the top orgs and currentUserOrg with the user's org path.
 * queryOrgMembers fills data with sub-orgs and users with people. queryUser returns a single
 * Person.
 */
package com.dalvomex.hap.trn.module_person.business;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录: orgs (data), the signed-in user's org path (currentUserOrg) and an org's people (users).
 */
public class Contact {
    /**
     * Any of the three lists can be null when the call does not fill it, and DeptActivity checks
     * data and users for null before use.
     */
    private List<Org> data;
    private List<CurrentUserOrg> currentUserOrg;
    private List<Person> users;

    public List<Org> getData() {
        return data;
    }

    public List<CurrentUserOrg> getCurrentUserOrg() {
        return currentUserOrg;
    }

    public List<Person> getUsers() {
        return users;
    }

    /**
     * Org implements Serializable because DeptActivity puts a list of Orgs into intent extras as
     * its crumbs trail. Any field added here must be serializable too.
     */
    public static class Org implements Serializable {
        private long id;
        private String code;
        private String name;

        public long getId() {
            return id;
        }

        /**
         * The setters let client code build an Org locally, for example as a crumb entry.
         */
        public void setId(long id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One step of the signed-in user's org path. It is not Serializable, so it cannot go into
     * intent extras as it stands.
     */
    public static class CurrentUserOrg {
        /**
         * desplayName is the field name as it stands, and the getter and setter follow it.
         */
        private String desplayName;
        private String orgname;
        private String orgcode;
        private long orgid;

        public String getDesplayName() {
            return desplayName;
        }

        public void setDesplayName(String desplayName) {
            this.desplayName = desplayName;
        }

        public String getOrgname() {
            return orgname;
        }

        public void setOrgname(String orgname) {
            this.orgname = orgname;
        }

        public String getOrgcode() {
            return orgcode;
        }

        public void setOrgcode(String orgcode) {
            this.orgcode = orgcode;
        }

        public long getOrgid() {
            return orgid;
        }

        public void setOrgid(long orgid) {
            this.orgid = orgid;
        }
    }

    /**
     * A person row in an org listing, and also the whole answer of getPerson. It has no setters,
     * so it is only ever read.
     */
    public static class Person {
        private long userid;
        private String username;
        private String orgname;
        private String position;
        private String phone;
        private String email;

        public long getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getOrgname() {
            return orgname;
        }

        public String getPosition() {
            return position;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }
    }
}
