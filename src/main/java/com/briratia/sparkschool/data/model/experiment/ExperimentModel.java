/*
 * Describes one experiment as four strings and a paid flag. It is the leaf of the ExperimentList
 * to ExperimentCategory tree and, like the other models, is Serializable and marked @Keep.
 */
package com.briratia.sparkschool.data.model.experiment;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ExperimentModel implements Serializable {
    private String name, sceneName, video, projectType;
    /**
     * Defaults to false when the no-argument constructor is used, so an experiment counts as not
     * paid until setPaid or the full constructor sets it.
     */
    private boolean isPaid;

    public ExperimentModel() {
    }

    public ExperimentModel(String name, String sceneName, String video, String projectType, boolean isPaid) {
        this.name = name;
        this.sceneName = sceneName;
        this.video = video;
        this.projectType = projectType;
        this.isPaid = isPaid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public boolean isPaid() {
        return isPaid;
    }

    /**
     * The accessors are named isPaid and setPaid, while the field itself keeps the is prefix.
     */
    public void setPaid(boolean paid) {
        isPaid = paid;
    }
}
