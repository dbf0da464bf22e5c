/*
 * Builds the home screen: it inflates the drawer layout, hides the action bar, connects four
 * drawer entries to one shared click listener and adds the home fragment on a first start only.
 * The listener maps the tapped view's id to a target activity, closes the drawer and then starts
 * that activity. The drawerLayout field is set in onCreate and read by both the listener and open,
 * so open must not be called before onCreate has run.
 */
package com.briratia.sparkschool.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.briratia.sparkschool.R;
import com.briratia.sparkschool.features.HomeScreenFragment;
import com.briratia.sparkschool.features.about.AboutActivity;
import com.briratia.sparkschool.features.notification.views.activities.NotificationCenterActivity;
import com.briratia.sparkschool.features.payment.PaymentActivity;
import com.briratia.sparkschool.features.specialOffer.SpecialOfferActivity;

/**
 * The home activity: HomeScreenFragment in a drawer. The drawer leads to the screens that have
 * no other way in (facts list, special offers, about, payment).
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null until onCreate assigns it.
     */
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // The home screen has its own header with the drawer button.
        getSupportActionBar().hide();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        View.OnClickListener drawerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.drawerFacts:
                        intent = new Intent(BaseActivity.this, NotificationCenterActivity.class);
                        // With this flag NotificationCenterActivity shows the fact list; without
                        // it, it shows notifications and marks them as viewed.
                        intent.putExtra("showFactList", true);
                        break;
                    case R.id.drawerSpecialOffers:
                        intent = new Intent(BaseActivity.this, SpecialOfferActivity.class);
                        break;
                    case R.id.drawerAbout:
                        intent = new Intent(BaseActivity.this, AboutActivity.class);
                        break;
                    // Any id other than the first three falls through to payment. A new entry
                    // given this listener without its own case would also open payment.
                    default:
                        intent = new Intent(BaseActivity.this, PaymentActivity.class);
                        break;
                }
                // The drawer is shut before leaving, so it is closed when the user comes back with
                // Back.
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(intent);
            }
        };
        findViewById(R.id.drawerFacts).setOnClickListener(drawerClick);
        findViewById(R.id.drawerSpecialOffers).setOnClickListener(drawerClick);
        findViewById(R.id.drawerAbout).setOnClickListener(drawerClick);
        findViewById(R.id.drawerPayment).setOnClickListener(drawerClick);

        // On re-creation the fragment manager restores the existing fragment, so adding it again
        // here would place a second copy over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_container, HomeScreenFragment.getInstance())
                    .commit();
        }
    }

    /**
     * Public so that code holding this activity can open the drawer. It relies on onCreate having
     * set drawerLayout.
     */
    public void open() {
        // Without the slide animation: it settles only while the view is being drawn.
        drawerLayout.openDrawer(GravityCompat.START, false);
    }
}
