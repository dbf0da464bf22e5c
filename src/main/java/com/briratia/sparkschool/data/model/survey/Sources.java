/*
 * Holds one survey source option, filled by property name through its accessors.
 */
package com.briratia.sparkschool.data.model.survey;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * One entry of surveyData/surveySourceList/list: a source name and whether it is offered.
 */
@Keep
public class Sources implements Serializable {

    private String name;
    private boolean valid;

    /**
     * Needed for reflective creation when the list is read.
     */
    public Sources() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The is-prefix is the bean form for booleans, so this accessor maps to the property name
     * valid.
     */
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
