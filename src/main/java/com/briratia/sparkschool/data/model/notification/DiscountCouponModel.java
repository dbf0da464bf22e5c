/*
 * Stores one coupon notification as a Realm database object that is also Serializable. Every
 * constructor stamps date with the current time, so date records when the object was built unless
 * setDate replaces it. TYPE is a class constant rather than a stored column: this class uses 3,
 * while FactOfDayModel and FreeExpModel use 1 and 2.
 */
package com.briratia.sparkschool.data.model.notification;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.Date;

@Keep
public class DiscountCouponModel extends RealmObject implements Serializable {
    /**
     * Realm requires a public no-argument constructor, and this one still sets date, so a freshly
     * built object always has a timestamp.
     */
    public DiscountCouponModel() {
        this.date = new Date();
    }

    /**
     * Leaves image null; use the four-argument form when the coupon has an image.
     */
    public DiscountCouponModel(String message, String promoCode, String validity) {
        this.message = message;
        this.promoCode = promoCode;
        this.validity = validity;
        this.date = new Date();
    }

    public DiscountCouponModel(String message, String image, String promoCode, String validity) {
        this.message = message;
        this.image = image;
        this.promoCode = promoCode;
        this.validity = validity;
        this.date = new Date();
    }

    private String message, image, promoCode, validity;
    private Date date;
    @Ignore
    public static final int TYPE = 3;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
