/*
 * Static helpers for the payment screen: they join allowed coupon keys with stored coupons, find a
 * coupon by its code, compute discounted prices and hash payment parameters with SHA-512 as
 * lowercase hex. Prices are rounded up to whole units and never go below zero.
 */
package com.briratia.sparkschool.features.payment;

import com.briratia.sparkschool.data.model.offer.CouponCode;
import com.briratia.sparkschool.util.Utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class PaymentUtils {
    /**
     * Matches the code against each coupon's code, ignoring case, among the currently valid
     * coupons. The first match in validCouponKeys order wins, and null means none matched.
     */
    public static CouponCode fetchCouponDetails(String code, ArrayList<String> validCouponKeys,
                                                HashMap<String, CouponCode> listOfAllcouponCodes) {
        List<CouponCode> listOfValidCouponCode = listOfValidCouponCode(validCouponKeys, listOfAllcouponCodes);
        for (CouponCode couponCode : listOfValidCouponCode) {
            if (code.equalsIgnoreCase(couponCode.getCode())) {
                return couponCode;
            }
        }
        return null;
    }

    /**
     * Keeps the order of validCouponKeys, skips keys with no stored coupon, and adds a coupon
     * twice if its key is listed twice.
     */
    public static List<CouponCode> listOfValidCouponCode(ArrayList<String> validCouponKeys, HashMap<String, CouponCode> listOfAllcouponCodes) {
        List<CouponCode> listOfValidCouponCode = new ArrayList<>();
        for (String keyCode : validCouponKeys) {
            Timber.d("Data: %s", keyCode);
            if (listOfAllcouponCodes.containsKey(keyCode)) {
                CouponCode couponCode = listOfAllcouponCodes.get(keyCode);
                if (Utility.checkValidDate(couponCode.getValidity())) {
                    listOfValidCouponCode.add(couponCode);
                }
            }
        }
        return listOfValidCouponCode;
    }

    public static int applyValueDiscount(double basePrice, double discountValue) {
        // abs makes a negative discount count the same as a positive one. ceil rounds any fraction
        // up, and a discount larger than the price clamps to 0, so 499 less 600 gives 0.
        int newPrice = (int) Math.ceil(basePrice - Math.abs(discountValue));
        if (newPrice <= 0) newPrice = 0;
        return newPrice;
    }

    public static int applyPercentageDiscount(double basePrice, double discountPercentage) {
        // For 499 at 10 percent, the discount is 49.9, leaving 449.1, which rounds up to 450.
        double discountValue = (Math.abs(discountPercentage) / 100) * basePrice;
        int newPrice = (int) Math.ceil(basePrice - discountValue);
        if (newPrice <= 0) newPrice = 0;
        return newPrice;
    }


    public static String hashCal(String str) {
        // The bytes come from the platform default charset.
        byte[] hashseq = str.getBytes();
        StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest algorithm = MessageDigest.getInstance("SHA-512");
            algorithm.reset();
            algorithm.update(hashseq);
            byte messageDigest[] = algorithm.digest();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF gives the unsigned value, and single-digit results are
                // zero-padded, so byte 10 becomes 0a; 64 digest bytes give 128 hex characters.
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                if (hex.length() == 1) hexString.append("0");
                hexString.append(hex);
            }

        } catch (NoSuchAlgorithmException ignored) {
        }
        return hexString.toString();
    }
}
