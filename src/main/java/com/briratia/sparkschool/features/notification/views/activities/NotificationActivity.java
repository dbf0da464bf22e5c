/*
 * Picks a fragment from the int extra type and passes the whole extras bundle to it as arguments,
 * so the fragment finds its model under the key it expects. A discount is not shown here: its
 * model goes on to PaymentActivity with a flag marking the notification as its origin, and this
 * activity finishes at once. An unknown or missing type leaves the container empty.
 */
package com.briratia.sparkschool.features.notification.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.model.notification.DiscountCouponModel;
import com.briratia.sparkschool.data.model.notification.FactOfDayModel;
import com.briratia.sparkschool.data.model.notification.FreeExpModel;
import com.briratia.sparkschool.data.model.notification.WebNotificationModel;
import com.briratia.sparkschool.features.notification.views.fragment.FactOfDayFragment;
import com.briratia.sparkschool.features.notification.views.fragment.FreeExpFragment;
import com.briratia.sparkschool.features.notification.views.fragment.WebNotificationFragment;
import com.briratia.sparkschool.features.payment.PaymentActivity;

/**
 * Shows one notification chosen by the int extra "type". The model extra ("factofday", "freeexp",
 * "webnotification") is handed on as the fragment's arguments; a discount goes on to payment.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Fragment fragment = null;
        // A missing extra gives 0, which falls to the default case unless a TYPE equals 0.
        switch (getIntent().getIntExtra("type", 0)) {
            case FactOfDayModel.TYPE:
                fragment = FactOfDayFragment.getInstance();
                break;
            case FreeExpModel.TYPE:
                fragment = FreeExpFragment.getInstance();
                break;
            case DiscountCouponModel.TYPE:
                // The model travels on under "discount", and "fromNotification" tells
                // PaymentActivity where the request came from.
                Intent intent = new Intent(this, PaymentActivity.class)
                        .putExtra("discount", getIntent().getSerializableExtra("discount"))
                        .putExtra("fromNotification", true);
                startActivity(intent);
                finishThisActivity();
                // The return skips the fragment step, since the activity is already finishing.
                return;
            case WebNotificationModel.TYPE:
                fragment = WebNotificationFragment.getInstance();
                break;
            default:
                break;
        }

        if (fragment != null) {
            // Passing every extra keeps the sender's key names, such as "freeexp" for a free
            // experiment.
            fragment.setArguments(getIntent().getExtras());
            // replace rather than add, so on re-creation the new fragment takes the place of the
            // restored one instead of stacking on it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.notification_container, fragment)
                    .commit();
        }
    }

    /**
     * Public so that a fragment or other code holding this activity can close it.
     */
    public void finishThisActivity() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
