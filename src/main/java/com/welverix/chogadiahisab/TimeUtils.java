package com.welverix.chogadiahisab;

import java.util.Calendar;

class TimeUtils {
    /**
     * Calculates duration between two time points given in decimal hours.
     *
     * @param a start time
     * @param b end time
     * @return normalized duration from a to b in decimal hours
     */
    static double getDuration(double a, double b) {
        // Wraps past midnight: getDuration(20.5, 5.5) is -15, normalized to 9.0.
        return normalizeHours(b - a);
    }

    static double parseTime(String s) {
        /* Parses time in HH:mm (H = hour, m = minute) format
         * and converts it to decimal hours.
         * 02:45 -> 2.75
         */
        String[] ts = s.split(":");
        // A string without ':' throws ArrayIndexOutOfBoundsException; non-numeric parts throw
        // NumberFormatException.
        return (Integer.parseInt(ts[0]) + (Double.parseDouble(ts[1]) / 60));
    }

    /**
     *
     * @param h Time in decimal hours.
     * @param format12Hour True gives the 12 hour format with an am/pm suffix;
     * false gives the 24 hour format.
     * @return The time formatted as HH:mm.
     */
    static String formatTime(double h, boolean format12Hour) {
        if (Double.isNaN(h)) {
            // NaN is shown as the fixed text "99:99" instead of a time.
            return "99:99";
        } else {
            h = normalizeHours(h);
            int H = (int) Math.floor(h);
            int M = (int) Math.round((h - H) * 60);
            // Rounding may carry over into the next hour.
            if (M == 60) {
                M = 0;
                H = (H + 1) % 24;
            }
            String designation = "am";
            // am/pm is decided from the 24-hour value, before the 12-hour conversion.
            if(H >= 12){
                designation = "pm";
            }
            if(format12Hour){
                H += 12;
                // Maps 0 to 12, 12 to 12 and 13 to 1; for 13, (25 - 1) % 12 + 1 = 1.
                H = ((H - 1) % 12) + 1;
            }
            return String.format("%s:%s%s",
                    padTwoDigits(H), padTwoDigits(M),
                    (format12Hour)?" " + designation:"");
        }
    }

    private static String padTwoDigits(int n) {
        return (n == 0) ? "00" : ((n < 10) ? ("0" + n) : String.valueOf(n));
    }

    static Calendar toCalendar(double h) {
        // Keeps today's date, so every result lies on the current day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOf(h));
        c.set(Calendar.MINUTE, minuteOf(h));
        c.set(Calendar.SECOND, 0);
        return c;
    }

    /*
     * Ensures hour is between 0.0 and 24.0
     */
    private static double normalizeHours(double h) {
        // For example, -3.5 becomes 20.5 and 25.0 becomes 1.0.
        h -= Math.floor(h / 24.0) * 24;
        return (h < 0) ? h + 24 : h;
    }

    private static int hourOf(double h) {
        int H = (int) Math.floor(h);
        int M = (int) Math.round((h - H) * 60);
        // Carries like minuteOf, so 23.999 maps to hour 0, minute 0.
        if (M == 60) {
            H++;
        }
        return (H >= 24) ? (H - 24) : H;
    }

    private static int minuteOf(double h) {
        int H = (int) Math.floor(h);
        int M = (int) Math.round((h - H) * 60);
        if (M == 60) {
            M = 0;
        }
        return M;
    }
}
