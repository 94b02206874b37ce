/*
 * Immutable value that ChogadiaHisab's hour cutting fills and hands, in lists, to ChogadiaAdapter;
 * every field is set once in the constructor.
 */
package com.welverix.chogadiahisab;

/**
 * One hour of the day or of the night: its name and its start and end in decimal hours.
 */
class Chogadia {

    private final String name;
    private final double startTime;
    /**
     * Can pass 24 for a night hour ending after midnight: 18.5 plus twelve hours of 0.95833 ends
     * at 30.0.
     */
    private final double endTime;
    private final boolean day;

    Chogadia(String name, double startTime, double endTime, boolean day) {
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.day = day;
    }

    String getName() {
        return name;
    }

    boolean isDay() {
        return day;
    }

    double getStartTime() {
        return startTime;
    }

    double getEndTime() {
        return endTime;
    }
}
