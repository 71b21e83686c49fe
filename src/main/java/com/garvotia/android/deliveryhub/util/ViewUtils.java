/*
 * Static helpers for display text. They make possessive names, format a Date in a time zone given
 * by its ID, format US dollar amounts, and tile a view's bitmap background. Each date helper
 * converts the Date to a Joda DateTime in the named zone, then formats it with a fixed pattern.
 */
package com.garvotia.android.deliveryhub.util;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.inject.Singleton;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Singleton
public class ViewUtils {

    public static final String CURRENCY_FORMAT = "$$$,$$$,$$0.00";
    public static final String DATE_FORMAT = "M/d/yyyy";
    public static final String TIME_FORMAT = "h:mm a";
    public static final String DATE_TIME_FORMAT = "M/d/yyyy h:mm a";


    /**
     * Adds only an apostrophe after a final s of either case ("James" becomes "James'") and "'s"
     * otherwise ("Ann" becomes "Ann's"). Null, empty or whitespace-only input is returned
     * unchanged.
     */
    public static String possessiveString( String string  ) {

        if (!StringUtils.isBlank(string)){
            // check last character handle "accordingly."
            if ("s".equalsIgnoreCase(string.substring(string.length() - 1))) {
                string = string + "'";
            } else {
                string = string + "'s";
            }
        }

        return string;
    }

    public static String formatDate(Date date, String dateTimeZoneString) {
        // Joda's forID throws IllegalArgumentException for an unknown ID and returns the default
        // zone for null.
        DateTimeZone dtz = DateTimeZone.forID(dateTimeZoneString);
        DateTime dt = new DateTime( date).withZone(dtz);
        return dt.toString(DATE_FORMAT);
    }

    public static String formatTime(Date date, String dateTimeZoneString) {
        DateTimeZone dtz = DateTimeZone.forID(dateTimeZoneString);
        DateTime dt = new DateTime( date).withZone(dtz);
        return dt.toString(TIME_FORMAT);
    }

    public static String formatDateTime(Date date, String dateTimeZoneString) {
        DateTimeZone dtz = DateTimeZone.forID(dateTimeZoneString);
        DateTime dt = new DateTime( date).withZone(dtz);
        return dt.toString(DATE_TIME_FORMAT);
    }

    /**
     * Null gives an empty string. Otherwise it uses the US currency format with the sign moved
     * after the symbol, so -1.9 becomes "$-1.90" and 1234.5 becomes "$1,234.50".
     */
    public static String formatCurrency( BigDecimal currencyDecimal ){

        String currency = "";
        if( currencyDecimal == null ){
            currency = "";
        } else {
            // show negative amounts as "$-1.90" instead of the locale default
            DecimalFormat formatter = (DecimalFormat)NumberFormat.getCurrencyInstance(Locale.US);
            String moneySymbol = formatter.getCurrency().getSymbol();
            formatter.setNegativePrefix(moneySymbol+"-");
            formatter.setNegativeSuffix("");

            currency = formatter.format(currencyDecimal);
        }

        return currency;
    }

    public static String getFormattedDateForHistory(Date date, String dateTimeZoneString) {
        DateTimeZone dtz = DateTimeZone.forID(dateTimeZoneString);
        DateTime dt = new DateTime(date).withZone(dtz);
        // The pattern prints the weekday, month name and day number, and the ordinal suffix is
        // appended, so day 22 ends in "22nd".
        return dt.toString("EEEE, MMMM d") + ViewUtils.getDayOfTheMonthSuffix(dt.getDayOfMonth());
    }

    /**
     * Returns the English ordinal suffix. 11 to 13 are checked first because they take "th"
     * despite their last digit. Other days go by the last digit, so 21 gives "st", 12 gives "th"
     * and 23 gives "rd". Values outside 1 to 31 throw.
     */
    private static String getDayOfTheMonthSuffix(int n) {
        if (n<1 || n>31) throw new IllegalArgumentException("Illegal day of te month: " + n);
        if (n>=11 && n<=13) return "th";
        switch (n% 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }

    public static void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                // Only bitmap backgrounds are changed; the tile mode repeats the bitmap in both
                // directions instead of stretching it.
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

}
