/*
 * Returns the tutorial_slide3 layout id; everything else comes from the base fragment.
 */
package com.garvotia.android.deliveryhub.fragments;

import com.garvotia.android.deliveryhub.R;

/**
 * Tutorial slide 3 of 4.
 */
public class Tutorial3Fragment extends DeliveryHubFragment {

    @Override
    protected int getViewId() {
        return R.layout.tutorial_slide3;
    }
}
