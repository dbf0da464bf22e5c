/*
 * Holds a user's profile record, mapped by property name through its accessors, with the apps
 * nested under their app codes. A map rather than a list lets each app entry be addressed by its
 * key.
 */
package com.briratia.sparkschool.data.model;

import android.support.annotation.Keep;

import java.util.Map;

/**
 * The record under userDetails/<uid>; listOfApps is keyed by app code.
 */
@Keep
public class UserDetailsModel {

    private String name;
    private String email;
    private String phone;
    /**
     * Null until set.
     */
    private Map<String, AppDetail> listOfApps;

    /**
     * Needed for reflective creation when the record is read.
     */
    public UserDetailsModel() {
    }

    /**
     * Keeps the map reference as passed, so later changes the caller makes to it show through
     * here.
     */
    public UserDetailsModel(String name, String email, String phone, Map<String, AppDetail> listOfApps) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.listOfApps = listOfApps;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Map<String, AppDetail> getListOfApps() {
        return listOfApps;
    }

    public void setListOfApps(Map<String, AppDetail> listOfApps) {
        this.listOfApps = listOfApps;
    }
}
