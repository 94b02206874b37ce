/*
 * Runs ChogadiaHisab under Robolectric with a zone and place given as system properties, and
 * prints what the screen would show. It sets the zone and last known location, launches, grants
 * permission and answers the activity's own request. Then it prints the message text and one line
 * per laid-out row, marking the highlighted one.
 */
package com.welverix.chogadiahisab;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * The README's start command, not a test (Surefire's default run leaves it out): the device is at
 * -Dlat, -Dlon, in zone -Dzone; the user allows location. Prints the rows or the screen's text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class StartApp {

    @Test
    public void start() {
        // Without -Dzone the current default zone is kept.
        TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("zone",
                TimeZone.getDefault().getID())));
        Application app = RuntimeEnvironment.getApplication();
        // Without -Dlat no location is planted, so the printed message is the no-location text.
        if (System.getProperty("lat") != null) {
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(Double.parseDouble(System.getProperty("lat")));
            location.setLongitude(Double.parseDouble(System.getProperty("lon")));
            shadowOf(app.getSystemService(LocationManager.class))
                    .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        }
        // Launched before the grant, so onCreate asks for permission and shows no hours yet.
        ChogadiaHisab activity = Robolectric.buildActivity(ChogadiaHisab.class).setup().get();
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // Answers with the request code the activity actually used, so the result reaches
        // showHours.
        activity.onRequestPermissionsResult(
                shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the queued layout so the rows exist as children; the h3000dp screen fits all of
        // them.
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = activity.findViewById(R.id.message);
        // Empty when hours were shown, otherwise why they were not.
        System.out.println(message.getText());
        for (int id : new int[]{R.id.day_list, R.id.night_list}) {
            RecyclerView list = activity.findViewById(id);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // A non-transparent background marks the hour running now.
                System.out.printf("%-6s %-20s %-9s%s%n", id == R.id.day_list ? "day" : "night",
                        ((TextView) row.findViewById(R.id.firstLine)).getText(),
                        ((TextView) row.findViewById(R.id.secondLine)).getText(),
                        ((ColorDrawable) row.getBackground()).getColor() != Color.TRANSPARENT
                                ? "<- now" : "");
            }
        }
    }
}
