/*
 * Read-only holder with no setters, so both arrays come only from parsing; they are returned as
 * held, so callers share them.
 */
package com.briratia.sparkschool.data.model.activitiesdata;

import android.support.annotation.Keep;

/**
 * Root of a raw/activities*.json file: the subject labels in grid order and every chapter of the
 * standard. Each chapter's subject must equal one of the labels.
 */
@Keep
public class ActivityDetails {
    private String[] subjects;
    private Chapters[] chapters;

    public String[] getSubjects() {
        return subjects;
    }

    public Chapters[] getChapters() {
        return chapters;
    }
}
