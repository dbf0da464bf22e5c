/*
 * Read-only chapter data parsed from JSON. Being Serializable, it carries its activities array
 * along, so every element must be Serializable too, as Activities is.
 */
package com.briratia.sparkschool.data.model.activitiesdata;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * One chapter of a subject. It travels to ListOfExperiment as an intent extra.
 */
@Keep
public class Chapters implements Serializable {
    private String name;
    private String subject;
    private boolean isLocked;
    private Activities[] activities;

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Defaults to false when the value is never set.
     */
    public boolean getIsLocked() {
        return isLocked;
    }

    public Activities[] getActivities() {
        return activities;
    }
}
