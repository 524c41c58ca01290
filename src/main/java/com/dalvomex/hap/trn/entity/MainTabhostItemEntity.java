/*
 * Describes one main-screen tab, filled through setters. imageID holds an int resource id, and
 * fragmentClass accepts any class, with nothing here checking that it is a fragment.
 */
package com.dalvomex.hap.trn.entity;

/**
 * One tab of the main screen: its icon, title and fragment.
 */
public class MainTabhostItemEntity {
    private int imageID;
    private String title;
    private Class<?> fragmentClass;

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public void setFragmentClass(Class<?> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }
}
