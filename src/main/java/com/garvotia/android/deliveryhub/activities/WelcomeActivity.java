/*
 * A splash screen that waits two seconds, then routes to authentication or the driver screen
 * depending on whether a security token is stored. Both targets are started for a result.
 * RESULT_OK closes this activity with RESULT_OK, while any other result re-runs the token check
 * and starts the matching screen again. Back is ignored, so this activity finishes itself only on
 * a child's RESULT_OK.
 */
package com.garvotia.android.deliveryhub.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.inject.Inject;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.util.GhLog;

import roboguice.activity.RoboActivity;

public class WelcomeActivity extends RoboActivity {

    /**
     * Splash delay in milliseconds passed to postDelayed.
     */
    private static final int GHSPLASH_TIME = 2000;
    @Inject DeliveryHubPreferences preferences;
    /**
     * Created during construction on the main thread, so posted runnables run there; onDestroy
     * clears anything still pending.
     */
    private final Handler splashHandler = new Handler();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        splashHandler.postDelayed(new Runnable() { @Override public void run() {
            validateToken();
        }}, GHSPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // A recreated splash posts its own delay, so this one's must not fire as well.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only logged; the new intent is neither stored nor acted on.
        GhLog.i("Welcome", "Received a new intent");
    }

    private void validateToken() {
        // No stored token goes to AuthenticationActivity, otherwise straight to DriverActivity;
        // both use request code 0 and no transition animation.
        if (!preferences.getSecurityToken().isPresent()) {
            startActivityForResult(new Intent(this, AuthenticationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 0);
        } else {
            startActivityForResult(new Intent(this, DriverActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                // close the app
                GhLog.i("Welcome", "Received EXIT result; closing app");
                setResult(RESULT_OK);
                finish();
                break;
            case RESULT_CANCELED:
            default:
                // just validate
                GhLog.i("Welcome", "Received empty result; validating token");
                super.onActivityResult(requestCode, resultCode, data);
                // Any non-OK result, including a child left with back, loops into validation
                // again, so a sign-in that stored a token now leads to DriverActivity.
                validateToken();
                break;
        }
    }

    /**
     * Empty body: back neither finishes the splash nor cancels the pending token check.
     */
    @Override public void onBackPressed() { }
}
