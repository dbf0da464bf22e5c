/*
 * Checks that Utility.cleverUpdateLocation logs a location event only when the device reports one.
 * With no provider enabled nothing is logged under the ctaploc tag. Once GPS is enabled with a
 * last known fix, exactly one entry appears.
 */
package com.briratia.sparkschool;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.briratia.sparkschool.util.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UtilityTest extends AppTest {

    @Test
    public void locationIsSentOnlyWhenTheDeviceHasOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Utility(activity).cleverUpdateLocation();
        assertTrue(ShadowLog.getLogsForTag("ctaploc").isEmpty());

        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Both an enabled GPS provider and a last known location are needed. The event message is
        // then the second entry under the other tag checked below.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.97);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        new Utility(activity).cleverUpdateLocation();
        assertEquals(1, ShadowLog.getLogsForTag("ctaploc").size());
        assertEquals("event location obtained", ShadowLog.getLogsForTag("CleverTap").get(1).msg);
    }
}
