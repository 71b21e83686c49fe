/*
 * Inflates the enable_gps layout under a localized title and wires its one button to this
 * activity. A tap launches the system location settings and closes this screen in the same step,
 * so pressing back from the settings skips it.
 */
package com.garvotia.android.deliveryhub.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.injection.GhInject;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

/**
 * Shown by DriverActivity when the tracker finds GPS off. It asks the driver to turn location on
 * and opens the system's location settings. It never answers RESULT_OK, which DriverActivity reads
 * as exit.
 */
public class EnableGpsActivity extends DeliveryHubActivity implements View.OnClickListener {

    /**
     * Filled from the enable_gps_btn view by the GhInject injection, and used only after
     * super.onCreate has run.
     */
    @GhInject(R.id.enable_gps_btn) public GarvoTiaTextView enableGpsButton;

    @Override
    protected int getContentViewId() {
        return R.layout.enable_gps;
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.enable_gps_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableGpsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // No result is set before finish, so the calling activity receives RESULT_CANCELED,
        // Android's default result.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        // The driver comes back from the settings to the delivery screens.
        finish();
    }
}
