/*
 * Converts SAX attribute values into typed objects for the sub-parsers. Every getter treats a
 * missing, empty or whitespace-only attribute as absent and returns null, or the supplied default
 * in the three-argument boolean form. Malformed numeric text is not caught, so the number parsers
 * throw.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;

/**
 * Collection of utilities to help with parsing XML.
 */
public class ParserUtils {

    /**
     * Returns Date value of the attribute, given the name. If the value
     * does not exist, it yields NULL.
     */
    public static Date getAttributeDate(Attributes attributes, String name) {
        String val = attributes.getValue(name);
        return makeDateFromLongString(val);
    }

    /**
     * Reads the string as milliseconds since the epoch, so "1000" gives one second after it. Blank
     * input gives null, and non-numeric input throws NumberFormatException.
     */
    public static Date makeDateFromLongString(String dateStr) {
        Date d;
        if (StringUtils.isBlank(dateStr)) {
            d = null;
        }
        else {
            Long millisSinceEpoch = Long.valueOf(dateStr);
            d = new Date(millisSinceEpoch);
        }
        return d;
    }

    public static Long getAttributeLong(Attributes attributes, String name) {
        String val = attributes.getValue(name);
        // The value is checked for blankness but not trimmed, so " 42" passes the check and then
        // Long.valueOf throws NumberFormatException.
        return StringUtils.isBlank(val) ? null : Long.valueOf(val);
    }

    public static Date getAttributeDateFromLong(Attributes attributes, String name) {
        String val = getAttributeString(attributes, name);
        return val == null ? null : makeDateFromLongString(val);
    }

    public static Integer getAttributeInteger(Attributes attributes, String name) {
        String val = attributes.getValue(name);
        return StringUtils.isBlank(val) ? null : Integer.valueOf(val);
    }

    public static String getAttributeString(Attributes attributes, String name) {
        String val = attributes.getValue(name);
        return StringUtils.isBlank(val) ? null : val;
    }

    public static Boolean getAttributeBoolean(Attributes attributes, String name) {
        String val = attributes.getValue(name);
        // Any non-blank value other than "true", in any letter case, yields false rather than
        // null, so "yes" or "1" both read as false.
        return StringUtils.isBlank(val) ? null : "true".equalsIgnoreCase(val);
    }

    public static Boolean getAttributeBoolean(Attributes attributes, String name, boolean defaultVal) {
        String val = attributes.getValue(name);
        // This form applies the same rule, but a missing or blank attribute gives the autoboxed
        // defaultVal instead of null.
        return StringUtils.isBlank(val) ? defaultVal : "true".equalsIgnoreCase(val);
    }

    public static BigDecimal getAttributeBigDecimal(Attributes attributes, String name) {
        String val = attributes.getValue(name);
        // The scale is forced to two decimal places with half-up rounding, so "1.005" becomes 1.01
        // and "3" becomes 3.00.
        return StringUtils.isBlank(val)
                ? null
                : new BigDecimal(val).setScale(2, RoundingMode.HALF_UP);
    }

    public static Double getAttributeDouble(Attributes attributes, String name) {
        String valStr = getAttributeString(attributes, name);
        return valStr == null ? null : Double.parseDouble(valStr);
    }
}
