/*
 * Holds one discount coupon, filled by property name through its getters and setters. Both amounts
 * are doubles that default to 0 until set.
 */
package com.briratia.sparkschool.data.model.offer;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Coupon read from others/dynamicPayment/discount/<key>. A coupon gives either a flat value or,
 * when value is 0, a percentage off. validity is dd/MM/yyyy, kept as an unparsed string.
 */
@Keep
public class CouponCode implements Serializable {

    private String code;

    private String message;

    /**
     * Because it is plain text, it must be parsed as day/month/year before dates are compared;
     * comparing the strings directly would order by day first.
     */
    private String validity;

    /**
     * A flat amount off. For example, value 0 with percentage 25 makes the percentage apply,
     * giving 25% off.
     */
    private double value;

    private double percentage;

    /**
     * No-argument constructor for reflective creation on read.
     */
    public CouponCode() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }
}
