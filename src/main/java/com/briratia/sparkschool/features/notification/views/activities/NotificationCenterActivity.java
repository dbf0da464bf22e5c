/*
 * Chooses one of two list fragments from the showFactList extra, sets the matching title and puts
 * the fragment in place with replace. Only the notification branch writes to SessionManager, so
 * the fact list leaves the viewed flag unchanged. This matches NotificationMessagingService, which
 * never clears the flag for facts.
 */
package com.briratia.sparkschool.features.notification.views.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.briratia.sparkschool.R;
import com.briratia.sparkschool.data.source.local.SessionManager;
import com.briratia.sparkschool.features.notification.views.fragment.FactOfDayListFragment;
import com.briratia.sparkschool.features.notification.views.fragment.NotificationListFragment;

/**
 * Hosts the notification list, or the fact-of-day list when started with the boolean extra
 * "showFactList".
 */
public class NotificationCenterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Fragment fragment;
        // Defaults to false, so a start without the extra opens the notifications.
        if (getIntent().getBooleanExtra("showFactList", false)) {
            getSupportActionBar().setTitle("Facts of the day");
            fragment = FactOfDayListFragment.getInstance();
        } else {
            getSupportActionBar().setTitle("Notifications");
            // Seeing the centre stops the blinking badge on the home screen.
            new SessionManager(this).setNotificationViewed(true);
            fragment = NotificationListFragment.getInstance();
        }

        // replace rather than add, so re-creation swaps the restored fragment for the new one
        // instead of stacking them.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.notification_container, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen and returns to whichever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
