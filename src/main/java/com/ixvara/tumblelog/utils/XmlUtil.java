/*
 * Converts the text of the XmlPullParser's current event into dates, numbers and booleans. Callers
 * must first move the parser onto the text content; on a tag event getText gives null.
 */
package com.ixvara.tumblelog.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtil {
    /**
     * One formatter is shared by every date value. The text must match year-month-day, 24-hour
     * time and a zone name, or parse throws ParseException.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");

    public static Date getValueAsDate(XmlPullParser xmlPull) throws ParseException {
        String value = xmlPull.getText();
        if (value == null) return null;
        return DATE_FORMAT.parse(value);
    }

    public static Long getValueAsLong(XmlPullParser xmlPull, long defVal){
        String value = xmlPull.getText();
        if (value == null){
            return defVal;
        }
        // Text that is not a number throws NumberFormatException; only missing text falls back to
        // defVal.
        return Long.valueOf(value);
    }

    public static Integer getValueAsInteger(XmlPullParser xmlPull){
        String value = xmlPull.getText();
        if (value == null) return null;
        return Integer.valueOf(value);
    }

    public static Boolean getValueAsBoolean(XmlPullParser xmlPull){
        String value = xmlPull.getText();
        if (value != null){
            // "true" or "yes" in any case, or exactly "1", count as true. Any other text, and
            // missing text, give FALSE.
            if (value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes")){
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
