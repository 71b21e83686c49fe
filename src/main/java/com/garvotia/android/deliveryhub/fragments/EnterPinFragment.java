/*
 * Runs the second registration step. It shows the phone number saved by the first step, takes a
 * PIN and starts an authentication task. onAttach requires the host activity to implement
 * OnPinInputListener. A successful AuthenticateResponse reaches authenticateResponseHandler, which
 * registerHandlers adds to the registry, and that handler notifies the host. Failures go to the
 * error handler passed to perform. The lost-PIN link starts a reset request and shows a
 * confirmation dialog at once; the reset error handler hides that dialog if the request fails.
 * Tapping the phone field pops the back stack to return to the phone screen.
 */
package com.garvotia.android.deliveryhub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.common.base.Optional;
import com.garvotia.android.client.service.ErrorDetails;
import com.garvotia.android.client.service.handlers.ErrorHandler;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.client.domain.schema.response.AuthenticateResponse;
import com.garvotia.android.deliveryhub.injection.GhInject;
import com.garvotia.android.deliveryhub.util.GhLog;
import com.garvotia.android.deliveryhub.widget.ClearableEditText;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

import org.apache.commons.lang3.StringUtils;

/**
 * @description The second screen in the registration process.
 */
public class EnterPinFragment extends DeliveryHubFragment
        implements View.OnClickListener, TextWatcher {

    /**
     * Implemented by the host activity and called once an authentication response arrives.
     */
    public interface OnPinInputListener {
        public void onAuthenticationResponseReceived();
    }

    private OnPinInputListener mListener;

    @GhInject(R.id.phone_input_disabled)
    public EditText mEditPhone;

    @GhInject(R.id.pin_input)
    public ClearableEditText mEditPin;

    @GhInject(R.id.btn_register)
    public GarvoTiaTextView mBtnRegister;

    @GhInject(R.id.lost_pin)
    public GarvoTiaTextView mLostPin;

    private DeliveryHubApplication mDHubApp;
    /**
     * Built on the first lost-PIN tap and reused on later taps. The reset error handler also reads
     * it to hide it.
     */
    private AlertDialog pinRequestDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDHubApp = (DeliveryHubApplication) activity.getApplication();
        try {
            mListener = (OnPinInputListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPinInputListener");
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.authentication_pin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mBtnRegister.setOnClickListener(this);
        mLostPin.setOnClickListener(this);
        // When no phone is stored, retrieveDriverPhone returns null and defaultString turns it
        // into an empty string before formatting.
        String phoneNumber = PhoneNumberUtils.formatNumber(StringUtils.defaultString(retrieveDriverPhone()));
        mEditPhone.setText("Step 1: Entered " + phoneNumber);
        mEditPhone.setOnClickListener(this);
        mEditPin.setOnClickListener(this);
        mEditPin.addTextChangedListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mEditPin.requestFocusFromTouch();
    }

    /**
     * Returns the stored phone, or null with a warning logged when none is stored.
     */
    private String retrieveDriverPhone() {
        Optional<String> driverPhone = mDHubApp.getPreferences().getDriverPhone();
        String phone;
        if(!driverPhone.isPresent()){
            GhLog.w("DHub.EnterPin", "Missing driver phone number");
            phone = null;
        }else{
            phone = driverPhone.get();
        }
        return phone;
    }

    private void authenticateUser() {
        Editable pin = mEditPin.getText();
        // Only the length is checked: any 4 characters start authentication, and any other length
        // shows the invalid_pin dialog.
        if (pin != null && pin.length() == 4) {
            final String pinVal = pin.toString();
            // Only the error handler is passed here. The success response is handled by
            // authenticateResponseHandler through the registry.
            mDHubApp.getTaskFactory().makeAuthenticateTask(getSherlockActivity(),
                    retrieveDriverPhone(), pinVal)
                    .perform(authenticateResponseErrorHandler);
        } else {
            AlertDialog.Builder dialogBuilder;
            dialogBuilder = alertDialogBuilder.createCustomAlertDialogBuilder(
                    getSherlockActivity(),
                    getResources().getString(R.string.text_message_error_title),
                    getResources().getString(R.string.invalid_pin));
            dialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    }).create().show();
        }
    }

    /**
     * The confirmation dialog is shown right after the request starts, without waiting for its
     * result. If the request fails, pinRequestResponseErrorHandler hides the dialog and shows an
     * error instead.
     */
    private void pinRequest() {
        mDHubApp.getTaskFactory().makePinResetRequest(getSherlockActivity(),
                retrieveDriverPhone())
                .perform(pinRequestResponseErrorHandler);
        AlertDialog.Builder dialogBuilder;
        dialogBuilder = alertDialogBuilder.createCustomAlertDialogBuilder(
                getSherlockActivity(),
                getResources().getString(R.string.pin_request_title),
                getResources().getString(R.string.pin_request_text));
        // The dialog is created only the first time. Later calls build a new builder but show the
        // same stored dialog.
        if (pinRequestDialog == null) {
            pinRequestDialog = dialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // No Operation
                        }

                    }).create();
        }
        pinRequestDialog.show();
    }

    @Override
    protected void registerHandlers() {
        // Must register the same instance that unregisterHandlers removes; the final field
        // guarantees this.
        registry.register(authenticateResponseHandler);
    }

    @Override
    protected void unregisterHandlers() {
        registry.unregister(authenticateResponseHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Tapping the read-only phone field hides the keyboard and pops the back stack to return
        // to the phone-entry step.
        case R.id.phone_input_disabled:
            InputMethodManager mgr = (InputMethodManager) getSherlockActivity()
                    .getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(mEditPin.getWindowToken(), 0);
            // Previous fragment
            getFragmentManager().popBackStack();
            break;

        // Clears the default_pin placeholder text when the PIN field is tapped.
        case R.id.pin_input:
            if (mEditPin.getText().toString()
                    .equals(getString(R.string.default_pin))) {
                mEditPin.setText("");
            }
            break;

        case R.id.lost_pin:
            tracker.trackSignInEventWithAction("LostPin");
            pinRequest();
            break;

        case R.id.btn_register:
            authenticateUser();
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Hides the keyboard once exactly 4 characters have been entered, the same length
        // authenticateUser accepts.
        if (s.toString().length() == 4) {
            InputMethodManager mgr = (InputMethodManager) getSherlockActivity()
                    .getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(mEditPin.getWindowToken(), 0);
        }
    }

    /**
     * On success, logs the sign-in event and hands control back to the host activity.
     */
    protected final ResponseHandler<AuthenticateResponse> authenticateResponseHandler
        = new ResponseHandler<AuthenticateResponse>() {
        @Override
        public void responseReceived(AuthenticateResponse response) {
            tracker.trackSignInEventWithAction("SignIn");
            mListener.onAuthenticationResponseReceived();
        }
    };

    protected final ErrorHandler authenticateResponseErrorHandler = new ErrorHandler() {

        @Override
        public void errorReceived(ErrorDetails errorDetails) {
            AlertDialog.Builder dialogBuilder;
            dialogBuilder = alertDialogBuilder.createCustomAlertDialogBuilder(
                    getSherlockActivity(),
                    getResources().getString(R.string.auth_error_title),
                    getResources().getString(R.string.auth_error_text));
            dialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).create().show();
        }

    };

    /**
     * Hides the confirmation dialog that pinRequest already showed, then shows the reset-error
     * dialog. The null check covers the case where the dialog was never built.
     */
    protected final ErrorHandler pinRequestResponseErrorHandler = new ErrorHandler() {

        @Override
        public void errorReceived(ErrorDetails errorDetails) {
            tracker.trackSignInEventWithAction("SignInErrorAuthFailed");
            if (pinRequestDialog != null) {
                pinRequestDialog.hide();
            }
            AlertDialog.Builder dialogBuilder;
            dialogBuilder = alertDialogBuilder.createCustomAlertDialogBuilder(
                    getSherlockActivity(),
                    getResources().getString(R.string.pin_request_error),
                    getResources().getString(R.string.pin_request_error_text));
            dialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).create().show();
        }
    };
}
