/*
 * Only supplies its layout id; the base class inflates tutorial_slide1 and does everything else.
 */
package com.garvotia.android.deliveryhub.fragments;

import com.garvotia.android.deliveryhub.R;

/**
 * Tutorial slide 1 of 4.
 */
public class Tutorial1Fragment extends DeliveryHubFragment {

    @Override
    protected int getViewId() {
        return R.layout.tutorial_slide1;
    }
}
