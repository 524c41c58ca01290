/*
 * A serializable node in a course directory tree. Each node carries ids, learning state, counts
 * and display fields, and keeps its child nodes as a list of the same type. The link upward is
 * only the parentid value, not a reference to the parent node. Every accessor stores or returns
 * its value exactly as given, with no validation.
 */
package com.dalvomex.hap.trn.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes the children list recursively, so it succeeds only if the list object
 * and every nested node are serializable.
 */
public class CourseDir implements Serializable {
    private int isactive;
    /**
     * 学习状态
     */
    private int su_learning_status;
    /**
     * 学习资源类型编码
     */
    private String su_type;
    private String tableName;
    /**
     * 关联题目数量
     */
    private int sub_qu_counts;
    private int su_learning_count;
    /**
     * 主键
     */
    private Long subject_id;
    /**
     * 父主键
     */
    private Long parentid;
    /**
     * 数据SaaS号
     */
    private long tenantid;
    /**
     * 积分
     */
    private int sub_points;
    /**
     * 收藏数量
     */
    private int store_count;
    /**
     * 编码
     */
    private String su_code;
    /**
     * 名称
     */
    private String su_name;
    /**
     * 数据状态
     */
    private int dataStatus;
    /**
     * 子节点集合
     */
    private List<CourseDir> children;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getSub_qu_counts() {
        return sub_qu_counts;
    }

    public void setSub_qu_counts(int sub_qu_counts) {
        this.sub_qu_counts = sub_qu_counts;
    }

    public int getSu_learning_count() {
        return su_learning_count;
    }

    public void setSu_learning_count(int su_learning_count) {
        this.su_learning_count = su_learning_count;
    }

    public int getIsactive() {
        return isactive;
    }

    public void setIsactive(int isactive) {
        this.isactive = isactive;
    }

    public int getSu_learning_status() {
        return su_learning_status;
    }

    public void setSu_learning_status(int su_learning_status) {
        this.su_learning_status = su_learning_status;
    }

    public String getSu_type() {
        return su_type;
    }

    public void setSu_type(String su_type) {
        this.su_type = su_type;
    }

    /**
     * The id is a boxed Long that stays null until it is set. Unboxing it into a long at that
     * point throws NullPointerException; tenantid, a primitive, defaults to 0 instead.
     */
    public Long getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(Long subject_id) {
        this.subject_id = subject_id;
    }

    /**
     * Also a boxed Long, so a node with no parent set returns null here rather than 0.
     */
    public Long getParentid() {
        return parentid;
    }

    public void setParentid(Long parentid) {
        this.parentid = parentid;
    }

    /**
     * Unlike the two ids, this is a primitive long, so an unset value reads as 0 and cannot be
     * told apart from a real 0.
     */
    public long getTenantid() {
        return tenantid;
    }

    public void setTenantid(long tenantid) {
        this.tenantid = tenantid;
    }

    public int getStore_count() {
        return store_count;
    }

    public void setStore_count(int store_count) {
        this.store_count = store_count;
    }

    public String getSu_code() {
        return su_code;
    }

    public void setSu_code(String su_code) {
        this.su_code = su_code;
    }

    public int getSub_points() {
        return sub_points;
    }

    public void setSub_points(int sub_points) {
        this.sub_points = sub_points;
    }

    public String getSu_name() {
        return su_name;
    }

    public void setSu_name(String su_name) {
        this.su_name = su_name;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    /**
     * Returns the stored list reference itself, or null if it was never set. Callers walking the
     * tree should treat both null and an empty list as a leaf.
     */
    public List<CourseDir> getChildren() {
        return children;
    }

    /**
     * The given list is stored by reference, so later changes to it by the caller show up in this
     * node.
     */
    public void setChildren(List<CourseDir> children) {
        this.children = children;
    }
}
