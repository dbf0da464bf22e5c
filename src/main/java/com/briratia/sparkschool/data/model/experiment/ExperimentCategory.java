/*
 * Pairs a category name with its list of ExperimentModel entries, and ExperimentList in turn holds
 * a list of these categories.
 */
package com.briratia.sparkschool.data.model.experiment;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ExperimentCategory implements Serializable {
    private List<ExperimentModel> experimentModel;
    private String name;

    public ExperimentCategory() {
    }

    /**
     * The name comes first in this constructor although the list field is declared first. The list
     * is stored by reference, so later changes to the caller's list show through here.
     */
    public ExperimentCategory(String name, List<ExperimentModel> experimentModel) {
        this.experimentModel = experimentModel;
        this.name = name;
    }

    public List<ExperimentModel> getExperimentModel() {
        return experimentModel;
    }

    public void setExperimentModel(List<ExperimentModel> experimentModel) {
        this.experimentModel = experimentModel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
