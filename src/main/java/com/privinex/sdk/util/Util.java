package com.privinex.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Util {

    /**
     * Log tag for a class of the SDK.
     */
    public static String tag(String className) {
        return "PriviNex:" + className;
    }

    /**
     * Rewrites a date from one pattern to another. A date that does not parse is returned as it
     * came.
     */
    public static String dateString(String date, String fromFormat, String toFormat) {
        try {
            return new SimpleDateFormat(toFormat, Locale.US)
                    .format(new SimpleDateFormat(fromFormat, Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }
}
