/*
 * Supplies the common fragment plumbing. onAttach copies five services from DeliveryHubApplication
 * into public fields, onCreateView inflates the subclass layout and runs GhAutowire over this
 * fragment, and resume and pause call the handler hooks. findViewById and getApplication implement
 * Autowireable, so the injector can look up views in the inflated layout and reach the
 * application.
 */
package com.garvotia.android.deliveryhub.fragments;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.analytics.Tracker;
import com.garvotia.android.deliveryhub.client.ResponseHandlerRegistry;
import com.garvotia.android.deliveryhub.dialogs.DeliveryHubAlertDialogBuilder;
import com.garvotia.android.deliveryhub.injection.Autowireable;
import com.garvotia.android.deliveryhub.injection.GhAutowire;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.tasks.TaskFactory;

/**
 * Base class for the app's fragments. Subclasses supply the layout; its @GhInject view fields are
 * filled once it is inflated. They receive the application's services and handler hooks tied to
 * resume and pause, like DeliveryHubActivity.
 */
public abstract class DeliveryHubFragment extends SherlockFragment implements Autowireable {

  protected abstract int getViewId();

  public TaskFactory taskFactory;
  public DeliveryHubPreferences preferences;
  public Tracker tracker;
  public ResponseHandlerRegistry registry;
  public DeliveryHubAlertDialogBuilder alertDialogBuilder;

  /**
   * The view inflated by onCreateView; findViewById looks here, as getView() is still null while
   * onCreateView runs.
   */
  private View view;

  /**
   * The services are set here rather than by autowire, so subclasses that inflate their own view
   * without calling onCreateView still have them.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast requires the activity's Application to be DeliveryHubApplication; any other class
    // throws ClassCastException here.
    DeliveryHubApplication app = (DeliveryHubApplication) activity.getApplication();
    taskFactory = app.getTaskFactory();
    preferences = app.getPreferences();
    tracker = app.getTracker();
    registry = app.getHandlerRegistry();
    alertDialogBuilder = app.getDialogBuilder();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated before autowire so that view-id injections can find their views.
    view = inflater.inflate(getViewId(), container, false);
    // Autowire runs on this fragment through the Autowireable methods at the end of this class.
    GhAutowire.autowire(this);
    return view;
  }

  /**
   * Subclass hook. It runs from onResume, and unregisterHandlers runs from onPause, so handlers
   * are live only while the fragment is in the foreground.
   */
  protected void registerHandlers() {

  }

  protected void unregisterHandlers() {

  }

  @Override
  public void onResume() {
    super.onResume();
    // Called after super.onResume, so handlers go live once the fragment is resumed.
    registerHandlers();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregistered after super.onPause; replies arriving after this point no longer reach the
    // page.
    unregisterHandlers();
  }

  @Override
  public Application getApplication() {
    // getActivity is null before attach and after detach, so this works only while the fragment is
    // attached.
    return getActivity().getApplication();
  }

  @Override
  public View findViewById(int id) {
    // Works only after this class's onCreateView has stored view; subclasses that build their own
    // view never set it.
    return view.findViewById(id);
  }
}
