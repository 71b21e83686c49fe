/*
 * Extends LinearLayout and applies ViewUtils.fixBackgroundRepeat to itself in both constructors,
 * so layouts built in code and from XML get the same background handling.
 */
package com.garvotia.android.deliveryhub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garvotia.android.deliveryhub.util.ViewUtils;

public class GarvoTiaLinearLayout extends LinearLayout {

    public GarvoTiaLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ViewUtils.fixBackgroundRepeat(this);
    }

    public GarvoTiaLinearLayout(Context context) {
        super(context);
        ViewUtils.fixBackgroundRepeat(this);
    }
}
