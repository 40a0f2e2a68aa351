package com.torvotro.dc.Adapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Holds the format of the schedule web service's startDate; callers append " GMT" so the date is
 * read as UTC.
 */
public class ScheduleAdapter {

    /**
     * Static and shared, and SimpleDateFormat keeps parse state, so use it from one thread at a
     * time. Locale.US keeps the digits and zone name fixed on any device locale.
     */
    public static DateFormat webServiceDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss z", Locale.US);
}
