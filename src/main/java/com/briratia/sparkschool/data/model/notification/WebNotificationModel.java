/*
 * Holds one notification row that Realm stores: a title, a body, a link and the creation time.
 * Being Serializable, it can also travel as an intent extra. TYPE is the number that the push data
 * and the notification screen use to pick this kind.
 */
package com.briratia.sparkschool.data.model.notification;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.Date;

/**
 * Realm-persisted. A web page notification; every constructor stamps the date with the creation
 * time.
 */
@Keep
public class WebNotificationModel extends RealmObject implements Serializable {
    /**
     * Realm needs a no-argument constructor; the date is still stamped so that no row is left
     * without one.
     */
    public WebNotificationModel() {
        this.date = new Date();
    }

    public WebNotificationModel(String title, String body, String url) {
        this.title = title;
        this.body = body;
        this.url = url;
        this.date = new Date();
    }

    private String title, body, url;
    private Date date;
    @Ignore
    public static final int TYPE = 4;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
