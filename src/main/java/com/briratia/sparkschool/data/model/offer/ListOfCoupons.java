/*
 * Serializable holder wrapping a list of CouponCode objects. The constructor and setter store the
 * given list reference, and the getter returns that same reference; the no-argument constructor
 * leaves it null.
 */
package com.briratia.sparkschool.data.model.offer;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class ListOfCoupons  implements Serializable{

    private ArrayList<CouponCode> couponCode;

    public ListOfCoupons(){}

    public ListOfCoupons(ArrayList<CouponCode> couponCode) {
        this.couponCode = couponCode;
    }

    public ArrayList<CouponCode> getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(ArrayList<CouponCode> couponCode) {
        this.couponCode = couponCode;
    }
}
