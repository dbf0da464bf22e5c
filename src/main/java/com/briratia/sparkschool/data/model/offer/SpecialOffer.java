/*
 * Serializable data object for one offer: its name, a validity flag, current and original prices
 * as plain ints, and validity end and validity text kept as unparsed strings. Each field has a
 * simple getter and setter, except isValid, which is reached through two accessor pairs.
 */
package com.briratia.sparkschool.data.model.offer;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class SpecialOffer  implements Serializable{

    private String offerName;

    private boolean isValid;

    private int currentPrice;

    private int originalPrice;

    private String validTill;

    private String validityText;

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public int getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(int currentPrice) {
        this.currentPrice = currentPrice;
    }

    /**
     * Second accessor pair over the same isValid field, so a value set through setValid is read
     * back by isIsValid and the reverse.
     */
    public boolean isIsValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public String getOfferName() {
        return offerName;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }



    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public String getValidityText() {
        return validityText;
    }

    public void setValidityText(String validityText) {
        this.validityText = validityText;
    }
}
