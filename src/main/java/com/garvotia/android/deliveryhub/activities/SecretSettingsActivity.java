/*
 * A hidden settings screen that shows the current service URL and a read-only list of stored
 * preference values, and lets the user switch the backend environment or wipe all preferences.
 * Picking an environment from the dialog updates the shown URL, the stored environment and the
 * client's service URI together. It then resets the client's change id and clears logoff-level
 * preferences, so the next session starts against the new service.
 */
package com.garvotia.android.deliveryhub.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
import com.garvotia.android.deliveryhub.domain.DeliveryHubEnvironment;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;

import java.util.LinkedList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SecretSettingsActivity extends RoboActivity {
    @Inject DeliveryHubApplication app;
    @Inject DeliveryHubClient client;
    @Inject DeliveryHubPreferences preferences;

    @InjectView(R.id.secret_settings_services_url_text) TextView servicesUrl;
    @InjectView(R.id.secret_settings_close) Button closeButton;
    @InjectView(R.id.secret_settings_services_choose_from_list) Button chooseServicesFromList;
    @InjectView(R.id.secret_settings_clear_settings) Button clearPreferences;
    @InjectView(R.id.secret_settings_preferences) ListView preferenceList;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_settings);

        // Read once at creation; later dialog picks set the label directly rather than re-reading
        // the environment.
        final String currentAddress = preferences.getEnvironment().getServiceUrl();
        servicesUrl.setText(currentAddress);

        showPreferences();

        closeButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            SecretSettingsActivity.this.finish();
        }});

        chooseServicesFromList.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            changeServicesUrl();
        }});

        clearPreferences.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // Only the stored values are cleared; the URL label and the preference list are built
            // in onCreate alone, so they keep showing old values until the screen is reopened.
            preferences.clearAllPreferences();
        }});
    }

    /**
     * Builds a fixed four-row snapshot of restaurant, driver id, environment name and version.
     * Rows are plain strings and the click listener is cleared, so the list is display-only.
     */
    private void showPreferences(){
        List<String> listPref = new LinkedList<String>();
        listPref.add("Restaurant: " + preferences.getActiveRestaurantName());
        listPref.add("Driver Id: " + preferences.getDriverId());
        listPref.add("Environment: " + preferences.getEnvironment().name());
        listPref.add("Version: " + preferences.getVersionName(getApplicationContext()));
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.menu_item_simple_list, listPref);

        preferenceList.setOnItemClickListener(null);
        preferenceList.setScrollbarFadingEnabled(false);
        preferenceList.setAdapter(adapter);
    }

    private void changeServicesUrl() {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Change Service URL");
        // Dialog rows are the enum constant names in declaration order, so a clicked row index
        // maps straight back into chooseFrom.
        final DeliveryHubEnvironment[] chooseFrom = DeliveryHubEnvironment.values();
        String[] strings = new String[chooseFrom.length];
        for (int i = 0; i < chooseFrom.length; i++) {
            strings[i] = chooseFrom[i].name();
        }
        b.setItems(strings, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int which) {
                // which is the row index, e.g. tapping the second row selects chooseFrom[1].
                DeliveryHubEnvironment newEnv = chooseFrom[which];
                servicesUrl.setText(newEnv.getServiceUrl());
                preferences.setEnvironment(chooseFrom[which]);
                // The client is pointed at the new URL before its change id is reset and logoff
                // state cleared, so nothing from the previous service carries into the next
                // request cycle.
                client.setServiceUri(newEnv.getServiceUrl());
                client.resetChangeId();
                preferences.clearForLogoff();
            }
        });
        b.show();
    }
}
