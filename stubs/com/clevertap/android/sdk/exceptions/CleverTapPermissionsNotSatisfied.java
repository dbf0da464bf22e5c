// Stand-in for CleverTap's exception (analytics SDK): thrown when the app lacks a needed permission.
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {
    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
