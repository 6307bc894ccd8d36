/*
 * Programme guide entry tied to a channel by its key and name; the start date and time labels are
 * formatted once at construction, while the live, upcoming or finished status is worked out on
 * demand from the clock.
 */
package com.dorvalia.channel2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Program {

    public String title;
    public String dateLabel;
    public String timeLabel;
    public long startTime;

    /**
     * Initial value only; computeStatus returns a fresh status without writing this field.
     */
    public String status = "will"; // will, live, over
    public String channelKey;
    public String channelName;
    private long duration;
    /**
     * -1 until setPosition is called.
     */
    private int position = -1;
    public boolean notified = false;

    // Formats for the start time and date.
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Both labels use the device's default time zone; the date always uses English month
     * abbreviations, and the time uses the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.ENGLISH);

    public Program(Channel channel, long time, long duration, String title) {
        this.channelKey = channel.buildKey();
        this.channelName = channel.getName();
        this.startTime = time;
        this.duration = duration;
        this.title = title;

        Date date = new Date(startTime);
        this.dateLabel = dateFormat.format(date);
        this.timeLabel = timeFormat.format(date);
    }

    /**
     * Example with start 1000 and duration 500: now 999 gives will, 1499 gives live, and 1500
     * gives over.
     */
    public String computeStatus() {
        long now = System.currentTimeMillis();
        long end = startTime + duration;

        // Live range is start inclusive and end exclusive; at exactly the end time the program
        // counts as over.
        if (now >= startTime && now < end) {
            return "live";
        } else if (end <= now) {
            return "over";
        } else {
            return "will";
        }
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public int getPosition() {
        return position;
    }

}
