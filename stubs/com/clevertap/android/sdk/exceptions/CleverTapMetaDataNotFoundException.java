// Stand-in for CleverTap's exception (analytics SDK): thrown when the app's metadata cannot be read.
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {
    public CleverTapMetaDataNotFoundException(String message) {
        super(message);
    }
}
