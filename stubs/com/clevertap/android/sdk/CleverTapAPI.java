// Stand-in for the CleverTap analytics SDK: keeps the pushed profile and events in memory and logs
// them; notification channels are created for real.
package com.clevertap.android.sdk;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {

    private static final String TAG = "CleverTap";

    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();

    private final Context context;
    private Location location;

    private CleverTapAPI(Context context) {
        this.context = context;
    }

    /** The app must be readable and declare INTERNET and ACCESS_NETWORK_STATE. */
    public static CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        Context app = context.getApplicationContext();
        PackageInfo info;
        try {
            info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new CleverTapMetaDataNotFoundException("No metadata for " + app.getPackageName());
        }
        List<String> declared = info.requestedPermissions == null
                ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
        for (String permission : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}) {
            if (!declared.contains(permission)) {
                throw new CleverTapPermissionsNotSatisfied("Missing permission " + permission);
            }
        }
        return new CleverTapAPI(app);
    }

    /** Last known device location from any enabled provider, or null. */
    public Location getLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) return last;
            }
        } catch (SecurityException e) {
            Log.d(TAG, "no location permission");
        }
        return null;
    }

    public void setLocation(Location location) {
        this.location = location;
        Log.d(TAG, "location " + location);
    }

    public static void createNotificationChannel(Context context, String channelId, CharSequence channelName,
                                                 String channelDescription, int importance, boolean showBadge) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            channel.setShowBadge(showBadge);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public class EventHandler {
        private final List<String> events = new ArrayList<String>();

        public void push(String eventName) {
            events.add(eventName);
            Log.d(TAG, "event " + eventName);
        }
    }

    public class ProfileHandler {
        private final Map<String, Object> properties = new HashMap<String, Object>();

        public void push(Map<String, Object> update) {
            properties.putAll(update);
            Log.d(TAG, "profile " + properties);
        }
    }
}
