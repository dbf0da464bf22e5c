/*
 * Holds one chapter activity whose fields are filled by name when the JSON is parsed; only isPaid
 * can be changed afterwards, through its setter.
 */
package com.briratia.sparkschool.data.model.activitiesdata;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * One activity of a chapter: its Unity scene and its YouTube video id (the videoURL key holds the
 * id). isPaid is set by Utility.getChapterData, and a row with isPaid false is shown locked.
 */
@Keep
public class Activities implements Serializable {
    private String name;
    private String sceneName;
    private String videoURL;
    private boolean isPaid;

    public String getName() {
        return name;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getVideoURL() {
        return videoURL;
    }

    /**
     * Named getIsPaid to match the field. The flag defaults to false, so an activity counts as
     * locked until it is set.
     */
    public boolean getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }
}
