/*
 * Runs the login flow in one container: the phone-entry fragment first, then the PIN fragment once
 * the phone fragment reports input, and it finishes when the PIN fragment reports an
 * authentication response.
 */
package com.garvotia.android.deliveryhub.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.fragments.EnterPhoneFragment;
import com.garvotia.android.deliveryhub.fragments.EnterPinFragment;

public class AuthenticationActivity extends SherlockFragmentActivity implements EnterPhoneFragment.OnPhoneInputListener, EnterPinFragment.OnPinInputListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication);
        loadPhoneFragment();
    }

    private void loadPhoneFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = new EnterPhoneFragment();
        fm.beginTransaction().replace(R.id.login_container, currentFragment).commit();
    }

    private void loadPinFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = new EnterPinFragment();
        // Only the PIN step goes on the back stack, but onBackPressed below finishes the activity
        // instead of popping back to the phone step.
        fm.beginTransaction().replace(R.id.login_container, currentFragment).addToBackStack(null).commit();
    }

    @Override
    public void onPhoneInput() {
        loadPinFragment();
    }

    @Override
    public void onChangeEnvironment() {
      startActivity(new Intent(this, SecretSettingsActivity.class));
    }

  @Override
  public void onAuthenticationResponseReceived() {
    // No result is set here, so the caller gets the default RESULT_CANCELED, unlike the back key,
    // which returns RESULT_OK.
    finish();
  }

  @Override
  public void onBackPressed() {
    setResult(RESULT_OK);
    finish();
  }
}
