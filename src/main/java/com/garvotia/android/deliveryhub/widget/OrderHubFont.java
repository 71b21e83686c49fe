/*
 * Maps the attribute codes 1 to 3 to a family name and style, and builds the Typeface on request
 * with Typeface.create. fromCode scans the values in order and falls back to REGULAR.
 */
package com.garvotia.android.deliveryhub.widget;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The fonts a GarvoTiaTextView can take, by the code of its font attribute (see attrs.xml). No
 * font file ships with the app, so each maps to a platform typeface.
 */
public enum OrderHubFont {
    REGULAR(1, "sans-serif", Typeface.NORMAL),
    BOLD(2, "sans-serif", Typeface.BOLD),
    LIGHT(3, "sans-serif-light", Typeface.NORMAL);

    private final int code;
    private final String family;
    private final int style;

    private OrderHubFont(int code, String family, int style) {
        this.code = code;
        this.family = family;
        this.style = style;
    }

    /**
     * An unknown code gives the default font.
     */
    public static OrderHubFont fromCode(int code) {
        // A linear scan over three constants; a code such as 0 or 4 matches none and returns
        // REGULAR.
        for (OrderHubFont font : values()) {
            if (font.code == code) {
                return font;
            }
        }
        return defaultFont();
    }

    public static OrderHubFont defaultFont() {
        return REGULAR;
    }

    /**
     * The context is not used; each call asks the platform for the typeface by family name and
     * style.
     */
    public Typeface getTypeFace(Context context) {
        return Typeface.create(family, style);
    }
}
