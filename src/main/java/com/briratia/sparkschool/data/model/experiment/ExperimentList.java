/*
 * Top of a three-level tree: ExperimentList holds ExperimentCategory entries, and each category
 * holds ExperimentModel entries.
 */
package com.briratia.sparkschool.data.model.experiment;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ExperimentList implements Serializable {
    private List<ExperimentCategory> experimentCategories;

    /**
     * With this constructor the list stays null until setExperimentCategories is called, so
     * callers of the getter must handle null.
     */
    public ExperimentList() {
    }

    public ExperimentList(List<ExperimentCategory> experimentCategories) {
        this.experimentCategories = experimentCategories;
    }

    public List<ExperimentCategory> getExperimentCategories() {
        return experimentCategories;
    }

    public void setExperimentCategories(List<ExperimentCategory> experimentCategories) {
        this.experimentCategories = experimentCategories;
    }
}
