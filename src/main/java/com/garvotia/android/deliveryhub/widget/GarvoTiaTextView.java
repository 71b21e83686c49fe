/*
 * A TextView whose typeface comes from an OrderHubFont. The XML constructors read a font code from
 * the font attribute before configureFont runs. configureFont falls back to
 * OrderHubFont.defaultFont() only when font is still null, as happens with the code-only
 * constructor. setFont replaces the typeface later without touching the stored font.
 */
package com.garvotia.android.deliveryhub.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garvotia.android.deliveryhub.R;

public class GarvoTiaTextView extends TextView {
    
    /**
     * Null until readAttributes or configureFont assigns it.
     */
    private OrderHubFont font;

    public GarvoTiaTextView(final Context context) {
        super(context);
        configureFont(context);
    }

    public GarvoTiaTextView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
        configureFont(context);
    }

    public GarvoTiaTextView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        readAttributes(context, attributeSet);
        configureFont(context);
    }
    
    final void configureFont(final Context context) {
        if(font == null) {
            font = OrderHubFont.defaultFont();
        }

        this.setTypeface(font.getTypeFace(context));
    }
    
    /**
     * Only the typeface changes; the font field keeps the value chosen at construction.
     */
    public void setFont(OrderHubFont font, Context context) {
        this.setTypeface(font.getTypeFace(context));
    }

    final void readAttributes(final Context context, final AttributeSet attributeSet) {
        final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.GarvotiaTextView);

        // 1 is used when the font attribute is absent.
        final int customFontCode = typedArray.getInt(R.styleable.GarvotiaTextView_font, 1);
        // The code is mapped to a font here, before configureFont, so that the attribute takes
        // precedence over the default font.
        font = OrderHubFont.fromCode(customFontCode);

        typedArray.recycle();
    }
}
