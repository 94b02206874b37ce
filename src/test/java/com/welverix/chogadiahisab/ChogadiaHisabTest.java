/*
 * Drives ChogadiaHisab under Robolectric and checks database seeding, the cut of day and night
 * into twelve hours, names, colours, the current-hour highlight, the format menu and the message
 * screens. Each test calls launch, which fixes the default zone from offset, can plant a last
 * known location and grant permission, and then builds the activity. offset and ahead are state
 * that launch reads, so changing them between launches moves the next launch to another clock
 * time. restoreZone undoes the JVM-wide zone change after every test.
 */
package com.welverix.chogadiahisab;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Launches the app on a screen tall enough for all rows, on the equator in a time zone whose
 * clock reads about noon, so the hour running now is a day hour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ChogadiaHisabTest {

    /**
     * Expected secondLine texts; each day's or night's hours walk this list cyclically from the
     * index in FIRST_DAY or FIRST_NIGHT.
     */
    private static final String[] NAMES =
            {"Mushtari", "Mirrikh", "Shams", "Zohra", "Otarid", "Qamar", "Zohal"};
    // Index in NAMES of the first day and the first night hour, Sunday to Saturday.
    private static final int[] FIRST_DAY = {0, 3, 6, 2, 5, 1, 4};
    private static final int[] FIRST_NIGHT = {2, 5, 1, 4, 0, 3, 6};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Zone offset in hours that puts the local clock in the noon hour: at 15:20 UTC it is -3, and
     * local time reads 12:20.
     */
    private double offset =
            12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
    // Hours by which the sun's time runs ahead of the clock.
    private double ahead;

    @After
    public void restoreZone() {
        // The default zone is shared by the whole JVM, so without this later tests would run in
        // the test zone.
        TimeZone.setDefault(zone);
    }

    private ChogadiaHisab launch(boolean allowed, boolean located) {
        // Hours to milliseconds; a fractional offset such as -2.2 gives a shift of 2 hours 12
        // minutes.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * 3600000), "Noon"));
        if (located) {
            Location location = new Location(LocationManager.NETWORK_PROVIDER);
            // Each hour of zone offset is 15 degrees of longitude, so the sun's time matches the
            // clock, moved on by ahead hours; the latitude stays 0.
            location.setLongitude(15 * (offset + ahead));
            shadowOf(app.getSystemService(LocationManager.class))
                    .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        }
        if (allowed) {
            shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        }
        // setup runs onCreate, so the permission check sees the grant and location set above.
        return Robolectric.buildActivity(ChogadiaHisab.class).setup().get();
    }

    private static void answer(ChogadiaHisab activity, int grant) {
        activity.onRequestPermissionsResult(1, new String[]{ACCESS_COARSE_LOCATION},
                new int[]{grant});
        // Runs the queued layout so the newly set adapters' rows exist as children.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(ChogadiaHisab activity, int id) {
        return activity.findViewById(id);
    }

    // Hour i: 0 to 11 are the day's rows, 12 to 23 the night's.
    private static View row(ChogadiaHisab activity, int i) {
        // getChildAt returns only laid-out rows; the h3000dp screen lets all twelve fit.
        return list(activity, i < 12 ? R.id.day_list : R.id.night_list).getChildAt(i % 12);
    }

    private static TextView line(View row, int id) {
        return row.findViewById(id);
    }

    private static int minutes(String hhmm) {
        // "02:45" parses to 2.75 hours, that is 165 minutes.
        return (int) Math.round(TimeUtils.parseTime(hhmm) * 60);
    }

    private static void assertSeeded() {
        // After opening, the schema is at version 3, with seven weekday rows and no ghariTB table.
        assertEquals(3, ChogadiaHisab.database.getVersion());
        try (Cursor rows = ChogadiaHisab.database.rawQuery(
                "SELECT COUNT(*), (SELECT COUNT(*) FROM sqlite_master WHERE name = ?) "
                        + "FROM chogadia_table", new String[]{"ghariTB"})) {
            rows.moveToFirst();
            assertEquals(7, rows.getInt(0));
            assertEquals(0, rows.getInt(1));
        }
    }

    @Test
    public void firstStartCreatesAndSeedsTheDatabase() {
        launch(false, false);
        assertTrue(ChogadiaHisab.database.getPath().endsWith("/Chogadia"));
        assertSeeded();
    }

    @Test
    public void hoursCutDayAndNightIntoTwelveEqualParts() {
        // commit writes at once, before launch reads the preference; 24-hour text is what minutes
        // can parse.
        preferences.edit().putBoolean("TIME_FORMAT", false).commit();
        ChogadiaHisab activity = launch(false, true);
        // Permission was not granted at launch, so onCreate asked for it and no list exists yet.
        assertEquals(ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        answer(activity, PackageManager.PERMISSION_GRANTED);

        // Same place as launch, since ahead is still 0, so these are the sunrise and sunset the
        // activity used.
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(
                new com.luckycatlabs.sunrisesunset.dto.Location(0, 15 * offset),
                TimeZone.getDefault());
        int sunrise = minutes(calculator.getOfficialSunriseForDate(Calendar.getInstance()));
        int sunset = minutes(calculator.getOfficialSunsetForDate(Calendar.getInstance()));
        int[][] halves = {{R.id.day_list, sunrise, sunset - sunrise},
                {R.id.night_list, sunset, sunrise + 1440 - sunset}};
        for (int[] half : halves) {
            RecyclerView list = list(activity, half[0]);
            assertEquals(12, list.getChildCount());
            // i walks both times of all twelve rows: row i / 2, start when i is even and end when
            // odd.
            for (int i = 0; i < 24; i++) {
                String shown = line(list.getChildAt(i / 2), R.id.firstLine).getText().toString()
                        .split(" - ")[i % 2];
                // (i + 1) / 2 is the boundary index: 0 for i = 0, 1 for i = 1 and 2, 2 for i = 3
                // and 4, so row k's end and row k + 1's start are both checked against start + (k
                // + 1) * length / 12.
                double off = (minutes(shown) - half[1] - (i + 1) / 2 * half[2] / 12.0) % 1440;
                // Taking the shorter way round the 1440-minute day lets a time past midnight
                // match, within half a minute of rounding.
                assertTrue(shown, Math.min(Math.abs(off), 1440 - Math.abs(off)) <= 0.5);
            }
        }
    }

    @Test
    public void hoursAreNamedFromTodaysRowAndColouredByName() {
        ChogadiaHisab activity = launch(true, true);
        // DAY_OF_WEEK runs 1 to 7, so Sunday becomes index 0.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < 24; i++) {
            // Sunday's day hour 8: (0 + 8) % 7 = 1.
            int name = ((i < 12 ? FIRST_DAY : FIRST_NIGHT)[weekday] + i % 12) % 7;
            TextView shown = line(row(activity, i), R.id.secondLine);
            assertEquals(NAMES[name], shown.getText().toString());
            // Only names 1 and 6 have their colour checked.
            if (name == 1 || name == 6) {
                assertEquals(Color.RED, shown.getCurrentTextColor());
            }
        }
    }

    @Test
    public void dayListIsLightAndNightListDark() {
        ChogadiaHisab activity = launch(true, true);
        int[][] lists = {{R.id.day_list, Color.WHITE, Color.BLACK},
                {R.id.night_list, Color.parseColor("#212121"), Color.WHITE}};
        for (int[] l : lists) {
            RecyclerView list = list(activity, l[0]);
            assertEquals(l[1], ((ColorDrawable) list.getBackground()).getColor());
            // The text of a day row only turns white at night.
            assertEquals(l[2], line(list.getChildAt(0), R.id.firstLine).getCurrentTextColor());
        }
    }

    @Test
    public void currentHourIsHighlightedAndStored() {
        preferences.edit().putBoolean("TIME_FORMAT", false).commit();
        // About noon, then at 23:48 in the night hour that runs from about 23:18 past midnight.
        for (int pass = 0; pass < 2; pass++) {
            ChogadiaHisab activity = launch(true, true);
            int current = -1;
            for (int i = 0; i < 24; i++) {
                // Exactly one of the 24 rows may have a coloured background.
                if (((ColorDrawable) row(activity, i).getBackground()).getColor() != Color.TRANSPARENT) {
                    assertEquals(-1, current);
                    current = i;
                }
            }
            assertTrue(current >= 0);
            View row = row(activity, current);
            String duration = line(row, R.id.firstLine).getText().toString();
            Calendar now = Calendar.getInstance();
            int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            int start = minutes(duration.split(" - ")[0]);
            // Measuring both from start mod 1440 handles a span that crosses midnight: start 1398,
            // now 1428 and end 20 give 30 <= 62.
            assertTrue(duration, (minute - start + 1440) % 1440
                    <= (minutes(duration.split(" - ")[1]) - start + 1440) % 1440);
            // The stored name is the shown name in upper case, and the stored duration is the
            // row's first line as shown.
            assertEquals(line(row, R.id.secondLine).getText().toString().toUpperCase(),
                    preferences.getString("KEY_CURRENT_CHOGADIA_NAME", null));
            assertEquals(duration, preferences.getString("KEY_CURRENT_CHOGADIA_DURATION", null));
            // The first term is the current UTC hour as a fraction, so the local clock reads 23.8,
            // that is 23:48; adding 36.7, taking mod 24 and subtracting 12.7 keeps the offset in
            // [-12.7, 11.3).
            offset = (23.8 - System.currentTimeMillis() / 3.6e6 % 24 + 36.7) % 24 - 12.7;
            // Puts the sun 42 minutes ahead of the clock on the second pass.
            ahead = 0.7;
        }
    }

    @Test
    public void menuSwitchesBetweenTwelveAndTwentyFourHourTimes() {
        ChogadiaHisab activity = launch(true, true);
        MenuItem item = shadowOf(activity).getOptionsMenu().getItem(0);
        String[] forms = {"\\d\\d:\\d\\d [ap]m - \\d\\d:\\d\\d [ap]m",
                "\\d\\d:\\d\\d - \\d\\d:\\d\\d"};
        for (int i = 0; i < 3; i++) {
            // TIME_FORMAT defaults to true, so the item starts checked and flips each round; the
            // third round checks the return to 12-hour times.
            assertEquals(i % 2 == 0, item.isChecked());
            for (int id : new int[]{R.id.day_list, R.id.night_list}) {
                String shown = line(list(activity, id).getChildAt(0), R.id.firstLine)
                        .getText().toString();
                assertTrue(shown, shown.matches(forms[i % 2]));
            }
            // Goes through the activity's menu dispatch to onOptionsItemSelected.
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            // Lets the rows rebind after notifyDataSetChanged.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void screenSaysSoWithoutLocation() {
        // Permission is granted but no location is planted.
        ChogadiaHisab nowhere = launch(true, false);
        TextView message = nowhere.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(nowhere.getString(R.string.no_location), message.getText().toString());

        // Without permission the activity asks for it, and the answer is a refusal.
        ChogadiaHisab refused = launch(false, true);
        answer(refused, PackageManager.PERMISSION_DENIED);
        message = refused.findViewById(R.id.message);
        assertEquals(refused.getString(R.string.no_permission), message.getText().toString());
    }

    @Test
    public void upgradeDropsTheOldTablesAndSeedsAgain() {
        // A database left at the helper's file path by an earlier schema.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                app.getDatabasePath("Chogadia"), null);
        old.execSQL("CREATE TABLE ghariTB (_id INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE chogadia_table (_id INTEGER PRIMARY KEY, day TEXT)");
        old.execSQL("INSERT INTO chogadia_table VALUES (1, 'Sunday')");
        // Version 2 with one 'Sunday' row; after launch, assertSeeded expects version 3, seven
        // rows and ghariTB gone.
        old.setVersion(2);
        old.close();
        launch(false, false);
        assertSeeded();
    }
}
