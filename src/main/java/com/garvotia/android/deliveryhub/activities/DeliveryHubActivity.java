/*
 * Base for the app's screens. onCreate sets the subclass layout, builds a custom action bar
 * holding the subclass title, then injects the annotated fields. onResume and onPause call the
 * registerHandlers and unregisterHandlers hooks, so subclasses receive responses only while in the
 * foreground.
 */
package com.garvotia.android.deliveryhub.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.analytics.Tracker;
import com.garvotia.android.deliveryhub.client.ResponseHandlerRegistry;
import com.garvotia.android.deliveryhub.dialogs.DeliveryHubAlertDialogBuilder;
import com.garvotia.android.deliveryhub.injection.Autowireable;
import com.garvotia.android.deliveryhub.injection.GhAutowire;
import com.garvotia.android.deliveryhub.injection.GhInject;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.tasks.TaskFactory;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

public abstract class DeliveryHubActivity extends SherlockFragmentActivity implements Autowireable {

  protected abstract int getContentViewId();
  /**
   * Returns the title text, which is placed in the custom action-bar view.
   */
  protected abstract String getTitleText();
  /**
   * Subclasses return false to hide the up arrow; the value is read once, in onCreate.
   */
  protected boolean isUpEnabled() {
    return true;
  }

  @GhInject
  public TaskFactory taskFactory;
  @GhInject
  public DeliveryHubPreferences preferences;
  @GhInject
  public Tracker tracker;
  @GhInject
  public ResponseHandlerRegistry registry;
  @GhInject
  public DeliveryHubAlertDialogBuilder alertDialogBuilder;

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

  protected void registerHandlers() {

  }

  protected void unregisterHandlers() {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout is set before autowire runs. getTitleText is called in actionBarSettings before
    // injection, so it must not use injected fields; subclasses may use those fields only after
    // calling super.onCreate.
    setContentView(getContentViewId());
    ActionBar ab = getSupportActionBar();
    actionBarSettings(ab);
    GhAutowire.autowire(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    registerHandlers();
  }

  @Override
  protected void onPause() {
    super.onPause();
    unregisterHandlers();
  }

  private void actionBarSettings(ActionBar ab) {
    ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent and installed as the custom view, replacing the built-in title,
    // which is turned off below.
    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.actionbar_title, null);
    ab.setCustomView(view);
    GarvoTiaTextView title = (GarvoTiaTextView) view.findViewById(R.id.title);
    title.setText(getTitleText());
    ab.setDisplayShowCustomEnabled(true);
    ab.setDisplayShowTitleEnabled(false);
    ab.setDisplayHomeAsUpEnabled(isUpEnabled());
    ab.show();
  }
}
