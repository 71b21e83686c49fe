/*
 * Runs the first registration step, in which the driver enters a mobile number that is checked,
 * saved and then handed off to the host activity. onAttach requires the host activity to implement
 * OnPhoneInputListener, and onCreateView wires the click and text listeners. onResume fills in any
 * stored number formatted as XXX-XXX-XXXX. The Next button goes through handleAuthButton, which
 * strips dashes and a leading 1, checks the rest with validatePhone, saves the number and calls
 * onPhoneInput. In dev mode, tapping the first environment button and then the second within 2.5
 * seconds calls onChangeEnvironment.
 */
package com.garvotia.android.deliveryhub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.activities.HelpActivity;
import com.garvotia.android.deliveryhub.activities.TermsOfUseActivity;
import com.garvotia.android.deliveryhub.injection.GhInject;
import com.garvotia.android.deliveryhub.util.GhLog;
import com.garvotia.android.deliveryhub.widget.ClearableEditText;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * @description Entry point for Registration process.
 */
public class EnterPhoneFragment extends DeliveryHubFragment implements
        View.OnClickListener, GestureOverlayView.OnGesturePerformedListener, TextWatcher {

    /**
     * Callbacks the host activity must provide. onPhoneInput fires only after a valid number has
     * been saved, and onChangeEnvironment fires only after the dev-mode two-button sequence.
     */
    public interface OnPhoneInputListener {
        public void onPhoneInput();

        public void onChangeEnvironment();
    }

    /**
     * Time in milliseconds of the last tap on the first environment button. It starts at 0, so
     * tapping only the second button gives a difference far above 2500 and does nothing.
     */
    private long env1Time;

    @GhInject(R.id.phone_input)
    public ClearableEditText edtTxtMobilePhone;

    @GhInject(R.id.btn_next)
    public GarvoTiaTextView btnSubmitPhone;

    @GhInject(R.id.tou_short)
    public GarvoTiaTextView termsTextView;

    @GhInject(R.id.btn_change_environment1)
    public GarvoTiaTextView changeEnv1Btn;

    @GhInject(R.id.btn_change_environment2)
    public GarvoTiaTextView changeEnv2Btn;

    @GhInject(R.id.info)
    public ImageView helpBtn;
    GestureLibrary gestureLib;
    DeliveryHubApplication mDHubApp;
    private OnPhoneInputListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDHubApp = (DeliveryHubApplication) activity.getApplication();
        try {
            // A host that does not implement the interface fails at attach time with a
            // ClassCastException whose message names the missing interface.
            mListener = (OnPhoneInputListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPhoneInputListener");
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.authentication_phone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        btnSubmitPhone.setOnClickListener(this);
        edtTxtMobilePhone.setOnClickListener(this);
        edtTxtMobilePhone.addTextChangedListener(this);
        // The HTML colours and underlines only the Terms of Use words, but the click listener
        // covers the whole text view, so tapping anywhere on it opens the terms screen.
        String termsOfUse = "By providing my contact information, I hereby agree to be"
                + " bound to the <font color=#c00007><u>Terms of Use</u></font>"
                + " for the DeliveryHub App.";
        Spanned styledTermsOfUseText = Html.fromHtml(termsOfUse);
        termsTextView.setOnClickListener(this);
        termsTextView.setText(styledTermsOfUseText);
        helpBtn.setOnClickListener(this);
        // The environment buttons get click listeners only in dev mode, so outside dev mode the
        // environment-switch sequence cannot fire.
        if (preferences.isDevMode()) {
            changeEnv1Btn.setOnClickListener(this);
            // Needed for performHapticFeedback below. FLAG_IGNORE_GLOBAL_SETTING skips
            // only the system-wide setting, not this view's own setting.
            changeEnv1Btn.setHapticFeedbackEnabled(true);
            changeEnv2Btn.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        edtTxtMobilePhone.requestFocusFromTouch();
        Optional<String> driverPhone = preferences.getDriverPhone();
        if(driverPhone.isPresent()){
            final String phoneNumber = driverPhone.get();
            // The stored number is split as 3-3-rest. For example, "5551234567" becomes
            // "555-123-4567". A stored value shorter than 6 characters would throw
            // StringIndexOutOfBoundsException here.
            final String formattedNumber = phoneNumber.substring(0, 3)
                    + "-" + phoneNumber.substring(3, 6) + "-" + phoneNumber.substring(6);
            edtTxtMobilePhone.setText(formattedNumber);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_change_environment1:
            env1Time = System.currentTimeMillis();
            changeEnv1Btn.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            break;
        case R.id.btn_change_environment2:
            // The second tap counts only within 2500 ms of the first. For example, a first tap at
            // t=1000 and a second at t=3000 gives 2000 < 2500, which triggers the switch, while a
            // second tap at t=4000 does nothing.
            if ((System.currentTimeMillis() - env1Time) < 2500) {
                mListener.onChangeEnvironment();
            }
            break;
        case R.id.btn_next:
            tracker.trackSignInEventWithAction("SignIn");
            handleAuthButton();
            break;
        case R.id.tou_short:
            tracker.trackSignInEventWithAction("SelectTermsOfUseSignIn");
            startActivity(new Intent(getSherlockActivity(), TermsOfUseActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            break;
        // Clears the field when it still shows the default_phone placeholder, so the driver types
        // into an empty field.
        case R.id.phone_input:
            if (edtTxtMobilePhone.getText().toString()
                    .equals(getString(R.string.default_phone))) {
                edtTxtMobilePhone.setText("");
            }
            break;
        case R.id.info:
            startActivity(new Intent(getSherlockActivity(), HelpActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
    }

    /**
     * Returns true only when a number passed validation, was saved and the listener was notified;
     * otherwise it shows an error dialog and returns false. For example, "1-555-123-4567" has its
     * dashes removed to give "15551234567", its leading 1 stripped to give "5551234567", and then
     * passes as 10 digits. A blank entry shows the auth_error dialog, and a bad number shows the
     * validate_mp_len dialog.
     */
    boolean handleAuthButton() {
        AlertDialog.Builder dialogBuilder;
        boolean foundValidPhone = false;
        String driverPhone = edtTxtMobilePhone.getText().toString()
                .trim().replace("-", "");
        if (StringUtils.isBlank(driverPhone)) {
            dialogBuilder = alertDialogBuilder.createCustomAlertDialogBuilder(
                    getSherlockActivity(),
                    getResources().getString(R.string.auth_error_title),
                    getResources().getString(R.string.validate_mp));
            dialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // DO NOTHING
                        }
                    }).create().show();
        } else {
            // The leading 1 is stripped before validation, so a 10-digit number that itself begins
            // with 1 drops to 9 digits and is rejected.
            if (driverPhone.startsWith("1")){
            	driverPhone = driverPhone.substring(1);
            }
        	if (!this.validatePhone(driverPhone)) {
                dialogBuilder = alertDialogBuilder.createCustomAlertDialogBuilder(
                        getSherlockActivity(),
                        getResources().getString(R.string.text_message_error_title),
                        getResources().getString(R.string.validate_mp_len));
                dialogBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // DO NOTHING
                            }
                        }).create().show();
            } else {
                // The number is saved before onPhoneInput, so the next screen can read it from
                // preferences when it builds its view.
                mDHubApp.getPreferences().setDriverPhone(driverPhone);
                edtTxtMobilePhone.clearFocus();

                GhLog.d("DHUB", "The driver phone passes basic checks - forwarding to entry-PIN screen");
                mListener.onPhoneInput();
                foundValidPhone = true;

                // Hides the soft keyboard once the number is accepted.
                InputMethodManager mgr = (InputMethodManager) getSherlockActivity()
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(edtTxtMobilePhone.getWindowToken(), 0);
            }
        }
        return foundValidPhone;
    }

    /**
     * Rejects null, anything shorter than 10 characters, and any string containing a non-digit. As
     * a result, input that still contains dashes or spaces fails here.
     */
    boolean validatePhone(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() < 10
                || phoneNumber.matches(".*[^\\d]+.*")) {
            return false;
        }
        phoneNumber = phoneNumber.replace("-", "").replaceAll(" ", "");

        // With a leading 1 the number must be exactly 11 digits, otherwise exactly 10. For
        // example, "15551234567" passes, "5551234567" passes, and "555123456789" fails.
        if (phoneNumber.charAt(0) == '1') {
            return phoneNumber.length() == 11;
        } else {
            return phoneNumber.length() == 10;
        }
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay,
            android.gesture.Gesture gesture) {
        // Shows a toast with the name of each prediction whose score is above 1.0.
        ArrayList<Prediction> predictions = gestureLib.recognize(gesture);

        for (Prediction prediction : predictions) {
            if (prediction.score > 1.0) {
                Toast.makeText(getSherlockActivity(), prediction.name,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Hides the keyboard as soon as the text becomes a valid number. Because validatePhone rejects
     * dashes, this fires only for plain digits such as "5551234567", not for "555-123-4567".
     */
    @Override
    public void afterTextChanged(Editable s) {
        String phone = s.toString();
        if (validatePhone(phone)) {
            InputMethodManager mgr = (InputMethodManager) getSherlockActivity()
                    .getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(edtTxtMobilePhone.getWindowToken(), 0);
        }
    }

}
