/*
 * Declares realmGet$/realmSet$ accessor pairs for a discount coupon's promo code, image, validity,
 * message and date, and implementers supply the storage behind each pair.
 */
package io.realm;

import java.util.Date;

public interface DiscountCouponModelRealmProxyInterface {
    public String realmGet$promoCode();
    public void realmSet$promoCode(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    /**
     * Validity is held as plain text, separate from the Date property below.
     */
    public String realmGet$validity();
    public void realmSet$validity(String value);
    public String realmGet$message();
    public void realmSet$message(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
}
