package com.teltezo.app.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateCalendar {

    /**
     * The time in the device's zone, formatted with the pattern.
     */
    public static String convertMillisToDateFormat(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
