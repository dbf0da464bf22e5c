/*
 * Carries one feedback submission as six string fields. The fields are set either all at once
 * through the six-argument constructor or one by one through setters, and read back through
 * getters. The class is Serializable so the whole object can be passed or stored as one unit, and
 * @Keep stops code shrinking from removing or renaming it.
 */
package com.briratia.sparkschool.data.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class FeedBackModel implements Serializable {
    /**
     * All six fields start null when the no-argument constructor is used, and nothing here checks
     * for empty or missing values.
     */
    private String token, app_code, feed_back, feed_back_type, phone,userType;

    public FeedBackModel() {
    }

    public FeedBackModel(String token, String app_code, String feed_back, String feed_back_type,String phone,String userType) {
        this.token = token;
        this.app_code = app_code;
        this.feed_back = feed_back;
        this.feed_back_type = feed_back_type;
        this.phone = phone;
        this.userType = userType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setApp_code(String app_code) {
        this.app_code = app_code;
    }

    public void setFeed_back(String feed_back) {
        this.feed_back = feed_back;
    }

    public void setFeed_back_type(String feed_back_type) {
        this.feed_back_type = feed_back_type;
    }

    public String getToken() {
        return token;
    }

    public String getApp_code() {
        return app_code;
    }

    public String getFeed_back() {
        return feed_back;
    }

    public String getFeed_back_type() {
        return feed_back_type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
