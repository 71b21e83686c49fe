/*
 * Shows an update prompt with an update button that opens the app download page in a browser and a
 * skip button that acts like back. An optional notice string from the intent fills the message. A
 * required flag swaps in the required-update title, text and an underlined exit label. When
 * required, leaving reports RESULT_OK; otherwise the activity finishes with no result set.
 */
package com.garvotia.android.deliveryhub.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

public class UpdateAvailableActivity extends Activity {

    /**
     * Intent extras read in onCreate: an optional notice string and a required flag defaulting to
     * false.
     */
    public static final String UPDATE_NOTICE_EXTRA = "UpdateNotice";
    public static final String UPDATE_REQUIRED_EXTRA = "UpdateRequired";
    private boolean required = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_available);

        GarvoTiaTextView updateButton = (GarvoTiaTextView)findViewById(R.id.update_now_btn);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.food-service.example/deliveryhub/app")));
            }
        });

        GarvoTiaTextView updateMessageView = ((GarvoTiaTextView) findViewById(R.id.update_message_text));
        String updateNotice = getIntent().getStringExtra(UPDATE_NOTICE_EXTRA);
        // A null or empty notice hides the message view entirely.
        if(updateNotice != null && !updateNotice.isEmpty()){
            updateMessageView.setText(updateNotice);
        } else {
            updateMessageView.setVisibility(View.GONE);
        }

        GarvoTiaTextView skipButton = (GarvoTiaTextView)findViewById(R.id.skip_update_btn);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip shares onBackPressed, so its result follows the same required rule.
                onBackPressed();
            }
        });

        // Kept in a field because onBackPressed reads it later to choose the result.
        required = getIntent().getBooleanExtra(UPDATE_REQUIRED_EXTRA, false);
        if(required){
            GarvoTiaTextView title = (GarvoTiaTextView)findViewById(R.id.update_title);
            title.setText(getResources().getString(R.string.update_required_title));

            GarvoTiaTextView text = (GarvoTiaTextView)findViewById(R.id.update_text);
            text.setText(getResources().getString(R.string.update_required_text));

            String exitButtonText = "<u>" + getResources().getString(R.string.update_required_exit_button_text) + "</u>";
            skipButton.setText(Html.fromHtml(exitButtonText));
        }
    }

    @Override
    public void onBackPressed() {
        if(required){
            // Without this the caller gets the default RESULT_CANCELED, which is how a skipped
            // optional update differs from leaving a required one.
            setResult(RESULT_OK);
        }
        finish();
    }
}
