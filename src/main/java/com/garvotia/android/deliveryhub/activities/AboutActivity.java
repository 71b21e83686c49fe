/*
 * Shows the About screen: restaurant name and phone, customer-service phone, driver phone, version
 * and a terms link, plus logout, data-view and environment controls that appear only in dev mode.
 * onCreate fills the views once the base class has injected them. A single onClick then switches
 * on the tapped view's id, and either opens a call dialog or starts another screen.
 */
package com.garvotia.android.deliveryhub.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.google.common.base.Optional;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.injection.GhInject;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

public class AboutActivity extends DeliveryHubActivity implements View.OnClickListener {
  @GhInject (R.id.restaurantName) public GarvoTiaTextView restaurantName;
  @GhInject (R.id.restaurantPhone) public GarvoTiaTextView restaurantPhone;
  @GhInject (R.id.aboutCsPhone) public GarvoTiaTextView csPhone;
  @GhInject (R.id.driverPhone) public GarvoTiaTextView driverPhone;
  @GhInject (R.id.btnReadTerms) public GarvoTiaTextView btnReadTerms;
  @GhInject (R.id.btnLogout) public GarvoTiaTextView btnLogout;
  @GhInject (R.id.btnViewData) public GarvoTiaTextView btnViewData;
  @GhInject (R.id.versionLabel) public GarvoTiaTextView versionLabel;
  @GhInject (R.id.envLabel) public GarvoTiaTextView envLabel;

  @Override
  protected int getContentViewId() {
    return R.layout.about_screen;
  }

  @Override
  protected String getTitleText() {
    return "About";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Must run first: the base onCreate sets the layout and injects the views and preferences that
    // every line below uses.
    super.onCreate(savedInstanceState);
    versionLabel.setText("Version: " + preferences.getVersionName(getApplicationContext()));
    btnReadTerms.setOnClickListener(this);

    initAboutText();
    initHiddenControls();
  }

  private void initAboutText() {
    restaurantName.setText(preferences.getActiveRestaurantName());

    // The number is formatted for display and wrapped in an underline tag, so Html.fromHtml
    // renders it like a link. The click handler later dials the raw stored number, not this
    // formatted text.
    String phone = "<u>"+PhoneNumberUtils.formatNumber(preferences.getActiveRestaurantPhone())+"</u>";
    Spanned styledText = Html.fromHtml(phone);
    restaurantPhone.setText(styledText);
    restaurantPhone.setOnClickListener(this);

    styledText = Html.fromHtml("<u>"+getResources().getString(R.string.about_customer_service_phone)+"</u>");
    csPhone.setText(styledText);
    csPhone.setOnClickListener(this);

    Optional<String> driverPhoneNumber = preferences.getDriverPhone();
    // With no stored driver phone, the view keeps whatever text the layout gave it.
    if (driverPhoneNumber.isPresent()) {
      driverPhone.setText(PhoneNumberUtils.formatNumber(driverPhoneNumber.get()));
    }

    styledText = Html.fromHtml("By providing my contact information, I hereby agree to be bound to the "
        + "<font color=#c00007><u>Terms of        Use</u></font> and Release of Liability for the DeliveryHub App.");
    btnReadTerms.setText(styledText);
  }

  private void initHiddenControls() {
    // Logout, view-data and the environment label are wired only in dev mode, so onClick can reach
    // those cases only then; otherwise they are set to GONE and take no space in the layout.
    if (preferences.isDevMode()) {
      btnLogout.setVisibility(View.VISIBLE);
      btnLogout.setOnClickListener(this);

      btnViewData.setVisibility(View.VISIBLE);
      btnViewData.setOnClickListener(this);

      envLabel.setVisibility(View.VISIBLE);
      envLabel.setText(preferences.getEnvironment().name());
    } else {
      btnLogout.setVisibility(View.GONE);
      btnViewData.setVisibility(View.GONE);
      envLabel.setVisibility(View.GONE);
    }
  }

  /**
   * Only views given this listener arrive here: both phone views and the terms text always, and
   * logout and view data in dev mode. Any id outside the switch is ignored.
   */
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.aboutCsPhone:
        tracker.trackAboutEventWithAction("CallGarvoTia");
        showCallDialog(getResources().getString(R.string.about_customer_service_phone));
        break;

      case R.id.restaurantPhone:
        tracker.trackAboutEventWithAction("CallRestaurant");
        showCallDialog(preferences.getActiveRestaurantPhone());
        break;

      case R.id.btnReadTerms:
        tracker.trackAboutEventWithAction("SelectTermsOfUseAbout");

        // switch to Terms of Use screen
        Intent i = new Intent(this, TermsOfUseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        break;

      // Preferences are cleared before the Welcome screen starts, so it opens with no stored
      // login; CLEAR_TOP removes any activities above an existing Welcome instance in the task.
      case R.id.btnLogout:
        // clear shared prefs (for dev convenience)
        preferences.clearForLogoff();

        // switch to Welcome screen
        i = new Intent(this, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        break;

      case R.id.btnViewData:
        // switch to view data screen
        i = new Intent(this, ViewDataActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        break;
    }
  }

  /**
   * Builds a dialog whose message is the formatted number. Cancel just closes it, while Call
   * starts ACTION_CALL with a tel: URI of the unformatted number, which places the call directly
   * instead of opening the dialer.
   */
  void showCallDialog(final String phone) {
    AlertDialog.Builder builder = alertDialogBuilder.createCustomAlertDialogBuilder(this,
        "", PhoneNumberUtils.formatNumber(phone));
    builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
      }
    }).setPositiveButton("Call", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int i) {
        startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phone)));
      }
    });

    AlertDialog aboutCallDialog = builder.create();
    aboutCallDialog.show();
  }
}
