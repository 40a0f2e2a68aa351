/*
 * Plain bean for one upcoming class, filled through its setters and read through its getters, with
 * no checks or conversion of any value.
 */
package com.torvotro.dc.model;

import java.util.List;

/**
 * One scheduled class from the upcoming-classes web service. startDate holds the start as epoch
 * milliseconds written as a decimal string; duration is in minutes.
 */
public class UpcomingClass {

    private String classId;
    private String classType;
    /**
     * Stays 0 until setDuration is called.
     */
    private int duration;
    private String sessionTimeCode;
    /**
     * Kept as text, so a reader must parse it to a long before comparing it with a clock value.
     */
    private String startDate;
    private String unit;
    /**
     * Stays null until set; the setter keeps the list it is given, so later changes to that list
     * show through getCategories.
     */
    private List<String> categories;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSessionTimeCode() {
        return sessionTimeCode;
    }

    public void setSessionTimeCode(String sessionTimeCode) {
        this.sessionTimeCode = sessionTimeCode;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }
}
