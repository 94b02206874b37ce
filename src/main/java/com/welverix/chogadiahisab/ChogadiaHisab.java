/*
 * Once location permission is held, takes the last network location, gets today's sunrise and
 * sunset as clock strings from SunriseSunsetCalculator, and turns them into decimal hours with
 * TimeUtils. Daylight and darkness are each cut into twelve equal Chogadia spans, named from
 * ChogadiaDbHelper's row for today's weekday. Either both lists get a ChogadiaAdapter or, when
 * permission or location is missing, neither does and the message view says why. The options menu
 * flips the shared TIME_FORMAT preference and makes both adapters rebind.
 */
package com.welverix.chogadiahisab;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The launcher: lists today's 12 day hours and 12 night hours, cut from the sunrise and sunset at
 * the device's last known location.
 */
public class ChogadiaHisab extends Activity {

    // Opened and set by ChogadiaDbHelper.
    static SQLiteDatabase database;

    private ChogadiaDbHelper dbHelper;
    private RecyclerView dayList;
    private RecyclerView nightList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chogadia_hisab);
        dbHelper = new ChogadiaDbHelper(this);
        dayList = findViewById(R.id.day_list);
        nightList = findViewById(R.id.night_list);
        // A RecyclerView lays out no rows until it has a layout manager.
        dayList.setLayoutManager(new LinearLayoutManager(this));
        nightList.setLayoutManager(new LinearLayoutManager(this));

        // Hours are shown at once when permission is already held; otherwise
        // onRequestPermissionsResult shows them, or the refusal, after the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            showHours();
        } else {
            // The callback never checks this request code.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults, as from a cancelled request, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showHours();
        } else {
            showMessage(R.string.no_permission);
        }
    }

    private void showHours() {
        LocationManager locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only a cached fix is read and no new one is asked for, so a device without one gets the
        // no-location message.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            showMessage(R.string.no_location);
            return;
        }
        // The calculator uses the default zone too, so its strings are local clock times for this
        // date.
        Calendar today = Calendar.getInstance();
        SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(
                new com.luckycatlabs.sunrisesunset.dto.Location(
                        location.getLatitude(), location.getLongitude()),
                TimeZone.getDefault());
        double sunrise = TimeUtils.parseTime(calculator.getOfficialSunriseForDate(today));
        double sunset = TimeUtils.parseTime(calculator.getOfficialSunsetForDate(today));

        // The helper's rows run from 1 (Sunday) to 7 (Saturday), as DAY_OF_WEEK does.
        String id = String.valueOf(today.get(Calendar.DAY_OF_WEEK));
        // Each day hour is a twelfth of sunrise to sunset: sunrise 6.0 and sunset 18.5 give 12.5 /
        // 12, about 1.042 hours.
        dayList.setAdapter(new ChogadiaAdapter(this, hours(dbHelper.queryDayHours(id),
                sunrise, TimeUtils.getDuration(sunrise, sunset) / 12, true)));
        // The night runs from sunset across midnight to sunrise, so getDuration wraps: 18.5 to 6.0
        // gives 11.5, hours of about 0.958, the last ending at 30.0.
        nightList.setAdapter(new ChogadiaAdapter(this, hours(dbHelper.queryNightHours(id),
                sunset, TimeUtils.getDuration(sunset, sunrise) / 12, false)));
    }

    /**
     * Cuts the time from start into 12 hours of the given length, named in order by the
     * cursor's row, and closes the cursor.
     */
    private static List<Chogadia> hours(Cursor names, double start, double length,
                                        boolean day) {
        List<Chogadia> hours = new ArrayList<>();
        try {
            // Only the first row is read, and its columns 0 to 11 name the hours in order; a
            // cursor with no row leaves the list empty.
            if (names.moveToFirst()) {
                for (int i = 0; i < 12; i++) {
                    // Both bounds come from start rather than from a running sum, so hour i ends
                    // exactly where hour i + 1 begins, and hour 11 ends at start + 12 * length.
                    hours.add(new Chogadia(names.getString(i),
                            start + i * length, start + (i + 1) * length, day));
                }
            }
        } finally {
            // Runs even when getString throws, so the cursor is never left open.
            names.close();
        }
        return hours;
    }

    private void showMessage(int text) {
        TextView message = findViewById(R.id.message);
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A missing preference reads as true, so 12-hour times are the default.
        menu.add(R.string.twelve_hour_time).setCheckable(true).setChecked(
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("TIME_FORMAT", true));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu's one item: flip TIME_FORMAT and redraw both lists in the other format.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean twelveHour = !preferences.getBoolean("TIME_FORMAT", true);
        // apply updates the in-memory preferences at once and writes the file later, so the
        // rebinding below already sees the new value.
        preferences.edit().putBoolean("TIME_FORMAT", twelveHour).apply();
        item.setChecked(twelveHour);
        // Only showHours sets adapters, and always both together, so checking the day list covers
        // the night list.
        if (dayList.getAdapter() != null) {
            dayList.getAdapter().notifyDataSetChanged();
            nightList.getAdapter().notifyDataSetChanged();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }
}
