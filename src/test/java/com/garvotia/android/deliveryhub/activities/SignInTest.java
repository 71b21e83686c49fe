/*
 * Drives AuthenticationActivity's two-step sign-in under Robolectric, where the phone step and the
 * PIN step are fragments swapped in login_container. Input is typed straight into text views, and
 * the main looper is idled after each click so that fragment switches and dialogs are in place
 * before the checks. Tests that reach the server create a StandIn and make AsyncTasks run inline,
 * then read the outcome from the latest dialog's subheader, the stored preferences, and whether
 * the activity finishes.
 */
package com.garvotia.android.deliveryhub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.StandIn;
import com.garvotia.android.deliveryhub.fragments.EnterPhoneFragment;
import com.garvotia.android.deliveryhub.fragments.EnterPinFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private DeliveryHubApplication app;
    private AuthenticationActivity activity;
    private StandIn standIn;

    @Before
    public void setUp() {
        app = (DeliveryHubApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Only tests that reach the PIN step create standIn, so it may be null here.
        if (standIn != null) standIn.stop();
    }

    private Fragment step() {
        // The fragment currently in login_container tells which step is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted, such as a fragment switch or a dialog, before the
        // test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogText() {
        // This reads the latest dialog Robolectric recorded, so if no new dialog appears it
        // returns an earlier dialog's text.
        View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return ((TextView) view.findViewById(R.id.alert_dialog_subheader)).getText().toString();
    }

    private void toPinStep() throws Exception {
        standIn = new StandIn();
        // The app's AsyncTasks run inline, so idling the main looper delivers their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The phone is typed with dashes, which the phone step accepts.
        type(R.id.phone_input, "312-555-0111");
        click(R.id.btn_next);
    }

    private void signInWith(String pin) throws Exception {
        toPinStep();
        type(R.id.pin_input, pin);
        click(R.id.btn_register);
    }

    @Test
    public void opensOnThePhoneStep() {
        assertTrue(step() instanceof EnterPhoneFragment);
    }

    @Test
    public void blankAndShortPhonesEachShowTheirDialog() {
        click(R.id.btn_next);
        // A blank phone shows validate_mp.
        assertEquals(activity.getString(R.string.validate_mp), dialogText());
        // A leading 1 is dropped, which leaves too few digits.
        type(R.id.phone_input, "1312555123");
        click(R.id.btn_next);
        assertEquals(activity.getString(R.string.validate_mp_len), dialogText());
        type(R.id.phone_input, "1");
        // Clearing the recorded dialogs means the check below cannot pass on the length dialog
        // left from the previous attempt.
        ShadowAlertDialog.reset();
        click(R.id.btn_next);
        // A lone "1" also shows the length message, not the blank one.
        assertEquals(activity.getString(R.string.validate_mp_len), dialogText());
        // A rejected phone is never stored, and the screen stays on the phone step.
        assertFalse(app.getPreferences().getDriverPhone().isPresent());
        assertTrue(step() instanceof EnterPhoneFragment);
    }

    @Test
    public void tappingTheClearIconEmptiesThePhone() {
        type(R.id.phone_input, "312");
        View field = activity.findViewById(R.id.phone_input);
        long now = SystemClock.uptimeMillis();
        // The ACTION_UP is placed at the field's right edge, where the clear icon sits.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getWidth() - 1, 1, 0));
        assertEquals("", ((TextView) field).getText().toString());
    }

    @Test
    public void validPhoneMovesToThePinStep() {
        type(R.id.phone_input, "1-312-555-1234");
        click(R.id.btn_next);
        assertTrue(step() instanceof EnterPinFragment);
        // The leading 1 and the dashes are stripped, so "1-312-555-1234" is saved as the ten
        // digits "3125551234".
        assertEquals("3125551234", app.getPreferences().getDriverPhone().get());
    }

    @Test
    public void pinStepOpensWithNoStoredPhone() {
        // Calling onPhoneInput directly skips validation, so no phone is stored and the step label
        // ends in an empty number.
        activity.onPhoneInput();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step() instanceof EnterPinFragment);
        assertEquals("Step 1: Entered ", ((TextView) activity.findViewById(R.id.phone_input_disabled)).getText().toString());
    }

    @Test
    public void threeDigitPinShowsItsDialog() throws Exception {
        // A three-digit PIN fails the check with invalid_pin.
        signInWith("123");
        assertEquals(activity.getString(R.string.invalid_pin), dialogText());
    }

    @Test
    public void rightPinSignsIn() throws Exception {
        signInWith(StandIn.PIN);
        String token = app.getPreferences().getSecurityToken().get();
        // A correct PIN stores a token that the server maps back to DRIVER_ID, along with the
        // driver id and the restaurant name, and then closes the screen.
        assertEquals(Long.valueOf(StandIn.DRIVER_ID), standIn.server.getState().driverForToken(token));
        assertEquals(StandIn.DRIVER_ID, app.getPreferences().getDriverId());
        assertEquals("Harbor Street Kitchen", app.getPreferences().getActiveRestaurantName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPinShowsTheErrorDialog() throws Exception {
        signInWith("4321");
        assertEquals(activity.getString(R.string.auth_error_text), dialogText());
        // A rejected PIN stores no token and leaves the screen open for another try.
        assertFalse(app.getPreferences().getSecurityToken().isPresent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lostPinShowsTheConfirmation() throws Exception {
        toPinStep();
        click(R.id.lost_pin);
        // lost_pin shows the pin_request_text dialog.
        assertEquals(activity.getString(R.string.pin_request_text), dialogText());
    }

    @Test
    public void helpAndTermsOpen() {
        click(R.id.info);
        Intent help = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into a HelpActivity built here, which shows its title in
        // a custom action bar view.
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        TextView title = (TextView) helpActivity.getSupportActionBar().getCustomView().findViewById(R.id.title);
        assertEquals(activity.getString(R.string.help_title), title.getText().toString());

        click(R.id.tou_short);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        TermsOfUseActivity termsActivity = Robolectric.buildActivity(TermsOfUseActivity.class, terms).setup().get();
        // mTermsWebView is read directly, and the check is on the page it last loaded.
        assertEquals("http://www.food-service.example/deliveryhub/termsofuse",
                shadowOf(termsActivity.mTermsWebView).getLastLoadedUrl());
    }
}
