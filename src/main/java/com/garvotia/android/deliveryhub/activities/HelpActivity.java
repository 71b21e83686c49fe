/*
 * Shows the help layout under the help_title string and adds no behavior beyond its base class.
 */
package com.garvotia.android.deliveryhub.activities;

import android.os.Bundle;

import com.garvotia.android.deliveryhub.R;

public class HelpActivity extends DeliveryHubActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.helps_screen;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.help_title);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
