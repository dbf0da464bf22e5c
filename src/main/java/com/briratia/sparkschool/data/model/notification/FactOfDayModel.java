/*
 * Stores one fact notification, made of a question, answer, image URL and source link, as a Realm
 * object that is also Serializable. Both constructors set date to the moment of construction.
 */
package com.briratia.sparkschool.data.model.notification;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.Date;

@Keep
public class FactOfDayModel extends RealmObject implements Serializable {
    public FactOfDayModel() {
        this.date = new Date();
    }

    /**
     * All four strings are stored as given, with no check for null or empty values.
     */
    public FactOfDayModel(String question, String answer, String imageUrl, String sourceLink) {
        this.question = question;
        this.answer = answer;
        this.imageUrl = imageUrl;
        this.sourceLink = sourceLink;
        this.date = new Date();
    }

    private String question, answer, imageUrl, sourceLink;
    private Date date;
    @Ignore
    public static final int TYPE = 1;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
