/*
 * Stores one notification that names an experiment and its scene, together with a question and an
 * integer ttl, as a Realm object that is also Serializable. Each constructor stamps date with the
 * current time.
 */
package com.briratia.sparkschool.data.model.notification;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.Date;

@Keep
public class FreeExpModel extends RealmObject implements Serializable {
    public FreeExpModel() {
        this.date = new Date();
    }

    /**
     * Unlike the no-argument constructor, this one sets every stored field, with date taken from
     * the current clock.
     */
    public FreeExpModel(String question, String expName, String sceneName, int ttl) {
        this.question = question;
        this.expName = expName;
        this.sceneName = sceneName;
        this.ttl = ttl;
        this.date = new Date();
    }

    private String question, expName, sceneName;
    /**
     * Set only through the constructor or setTtl; the no-argument constructor leaves it at 0.
     */
    private int ttl;
    private Date date;
    @Ignore
    public static final int TYPE = 2;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getExpName() {
        return expName;
    }

    public void setExpName(String expName) {
        this.expName = expName;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
