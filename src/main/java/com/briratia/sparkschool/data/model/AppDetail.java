/*
 * Holds one app's data for a user and is mapped to and from the stored record by property name
 * through its getter and setter pairs. @Keep stops code shrinking from removing or renaming these
 * members, which would break that name-based mapping.
 */
package com.briratia.sparkschool.data.model;

import android.support.annotation.Keep;

/**
 * One app's entry under userDetails/<uid>/listOfApps/<app_code>. Other keys stored there
 * (fcmToken, appVersion, installedOn, appOpenedCount, scenes) are written by path, not through
 * this model.
 */
@Keep
public class AppDetail {

    private String userType;
    private String appName;
    private String source;
    private String activationKey;

    /**
     * No-argument constructor, so the object can be created reflectively when a record is read.
     */
    public AppDetail() {
    }

    /**
     * Leaves source and activationKey null until their setters are called.
     */
    public AppDetail(String userType, String appName) {
        this.userType = userType;
        this.appName = appName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getActivationKey() {
        return activationKey;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
    }
}
