// Stand-in for the PayUmoney SDK's PayUmoneySdkInitilizer (a billing service), not the real SDK.
// It takes the payment request and answers unpaid: the activity's onActivityResult gets
// PAYU_SDK_PAYMENT_REQUEST_CODE with RESULT_CANCELED. Only a test's own call to
// answerNextPaymentAsPaid() makes the next answer RESULT_OK.
package com.payUMoney.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PayUmoneySdkInitilizer {
    public static final int PAYU_SDK_PAYMENT_REQUEST_CODE = 1001;
    private static final String TAG = "PayUmoneyStandIn";
    private static boolean nextPaid;

    /** For tests only: the next payment answers paid (RESULT_OK) instead of cancelled. */
    public static void answerNextPaymentAsPaid() {
        nextPaid = true;
    }

    /**
     * Answers on the main thread after the caller returns, as the SDK's own screen would when it
     * finishes: the result goes to the activity's onActivityResult.
     */
    public static void startPaymentActivityForResult(final Activity activity, PaymentParam paymentParam) {
        // Reading the flag and clearing it at once makes it one-shot. A second payment after a
        // single answerNextPaymentAsPaid() call answers cancelled again.
        final int resultCode = nextPaid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        nextPaid = false;
        Log.i(TAG, "payment of " + paymentParam.params.get("amount") + " for "
                + paymentParam.params.get("productinfo") + " (txn " + paymentParam.params.get("txnid")
                + "): " + (resultCode == Activity.RESULT_OK ? "paid" : "not paid, cancelled"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    // The call goes straight to the activity's own onActivityResult with a null
                    // data Intent. It does not pass through the framework's result dispatch, so
                    // code that reads extras from data gets nothing.
                    onActivityResult.invoke(activity, PAYU_SDK_PAYMENT_REQUEST_CODE, resultCode, null);
                } catch (Exception e) {
                    // Any reflective failure is rethrown on the main thread and crashes the app.
                    // This includes an exception thrown inside onActivityResult, which arrives
                    // wrapped in an InvocationTargetException.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static class PaymentParam {
        private final HashMap<String, String> params = new HashMap<>();

        public void setMerchantHash(String hash) {
            // The hash is only stored here and never checked against the other parameters.
            params.put("hash", hash);
        }

        public static class Builder {
            private final PaymentParam param = new PaymentParam();

            private Builder put(String key, String value) {
                param.params.put(key, value);
                return this;
            }

            public Builder setAmount(double amount) {
                return put("amount", String.valueOf(amount));
            }

            public Builder setTnxId(String txnId) {
                return put("txnid", txnId);
            }

            public Builder setPhone(String phone) {
                return put("phone", phone);
            }

            public Builder setProductName(String productName) {
                return put("productinfo", productName);
            }

            public Builder setFirstName(String firstName) {
                return put("firstname", firstName);
            }

            public Builder setEmail(String email) {
                return put("email", email);
            }

            public Builder setsUrl(String sUrl) {
                return put("surl", sUrl);
            }

            public Builder setfUrl(String fUrl) {
                return put("furl", fUrl);
            }

            public Builder setUdf1(String udf1) {
                return put("udf1", udf1);
            }

            public Builder setUdf2(String udf2) {
                return put("udf2", udf2);
            }

            public Builder setUdf3(String udf3) {
                return put("udf3", udf3);
            }

            public Builder setUdf4(String udf4) {
                return put("udf4", udf4);
            }

            public Builder setUdf5(String udf5) {
                return put("udf5", udf5);
            }

            public Builder setIsDebug(boolean isDebug) {
                return put("debug", String.valueOf(isDebug));
            }

            public Builder setKey(String key) {
                return put("key", key);
            }

            public Builder setMerchantId(String merchantId) {
                return put("merchantId", merchantId);
            }

            public PaymentParam build() {
                return param;
            }
        }
    }
}
