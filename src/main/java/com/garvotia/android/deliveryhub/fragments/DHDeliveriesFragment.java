/*
 * Abstract base for delivery-list screens: an expandable list where only one group stays open, a
 * pull-to-refresh header, and status updates sent through a task factory. onAttach must run first,
 * because it pulls the DAO, handler registry, preferences and task factory from the application.
 * Marking a delivery undeliverable opens UndeliverableActivity, whose result comes back through
 * onActivityResult as either an update or a cancel. isUpdating and isRefreshing are shared flags
 * that the error handler, the cancel path and locationNotFound clear. listView and the refresh
 * views must be non-null before any callback runs.
 */
package com.garvotia.android.deliveryhub.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvotia.android.client.service.ErrorDetails;
import com.garvotia.android.client.service.handlers.ErrorHandler;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.activities.UndeliverableActivity;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.SimpleDelivery;
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;
import com.garvotia.android.deliveryhub.location.StartTrackingService;
import com.garvotia.android.deliveryhub.util.GhLog;
import com.garvotia.android.deliveryhub.widget.PullToRefreshView;

import java.text.SimpleDateFormat;

public abstract class DHDeliveriesFragment extends DeliveryHubFragment implements ExpandableListView.OnGroupExpandListener, PullToRefreshView.OnChangeStateListener {

	/**
	 * Result codes from UndeliverableActivity; onActivityResult switches on these, not on the
	 * request code.
	 */
	public static final int UPDATE_STATUS_TO_UNDELIVERABLE = 100;
	public static final int CANCEL_UNDELIVERABLE = -100;
	DeliveryDao deliveryDao;
	Context context;
	boolean isUpdating;
	ExpandableListView listView;
	ProgressBar refreshProgressBar;
	TextView refreshText;
	TextView lastUpdateText;
	PullToRefreshView mContainerView;
	LinearLayout mRefreshHeader;
	boolean isRefreshing = false;
	/**
	 * Month/day/two-digit year with 12-hour time and an AM/PM marker; used only for the
	 * last-update label.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy hh:mm a");
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		context = activity;
		deliveryDao = ((DeliveryHubApplication) activity.getApplication()).getDeliveryDao();
		registry = ((DeliveryHubApplication) activity.getApplication()).getHandlerRegistry();
		preferences = ((DeliveryHubApplication) activity.getApplication()).getPreferences();
		taskFactory = ((DeliveryHubApplication) activity.getApplication()).getTaskFactory();
		isUpdating = false;
	}

	/**
	 * onGroupExpand(int groupPosition) Collapses the groups to the drivers focus
	 * 
	 * @param groupPosition
	 *            the expanded group, which stays open while all others are collapsed
	 */
	@Override
	public void onGroupExpand(final int groupPosition) {
		// Every group except the expanded one is collapsed, so at most one stays open.
		for (int i = 0; i < listView.getCount(); i++) {
			if (i != groupPosition) {
				listView.collapseGroup(i);
			}
		}
		// When the expanded group is the last visible row, its first child is selected so the list
		// scrolls to show it.
		if (groupPosition == listView.getLastVisiblePosition()) {
			listView.setSelectedChild(groupPosition, 0, true);
		}
	}

	public void updateDeliveries(final SimpleDelivery delivery) {
		GhLog.d("DHUB.Registry", "Update request fired. Status = " + delivery.getStatus());
		// Set before the task starts and cleared by the error handler or the undeliverable-cancel
		// path, not here.
		isUpdating = true;
		taskFactory.makeUpdateDeliveryTask(context, delivery).perform(driverDeliveryListErrorHandler);
	}
	
	/**
	 * On a failed update it shows a toast, clears isUpdating and collapses all groups. If a
	 * pull-to-refresh is running, it also hides the spinner and ends the refresh.
	 */
	protected final ErrorHandler driverDeliveryListErrorHandler = new ErrorHandler() {
		@Override
		public void errorReceived(final ErrorDetails details) {
			Toast.makeText(context, getResources().getString(R.string.update_status_error), Toast.LENGTH_SHORT).show();
			isUpdating = false;
			collapseAllGroups();
			if (isRefreshing) {
				isRefreshing = false;
				refreshProgressBar.setVisibility(View.GONE);
				mContainerView.completeRefresh();
			}
		}
	};

	public void startUndeliverableActivity(final Delivery delivery) {
		// CLEAR_TOP reuses an existing UndeliverableActivity in the task, clearing the activities
		// above it instead of stacking another copy.
		final Intent undelivIntent = new Intent(context, UndeliverableActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		undelivIntent.putExtra("DeliveryId", delivery.getId());
		// Request code 0 is never checked; only the result code picks the outcome.
		startActivityForResult(undelivIntent, 0);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (resultCode) {
			case UPDATE_STATUS_TO_UNDELIVERABLE:
				// data must be non-null for this result code. A missing id defaults to 0, the
				// driver id comes from preferences, and the status string is Undeliverable.
				final SimpleDelivery simpleDelivery = new SimpleDelivery(data.getLongExtra("DeliveryId", 0), preferences.getDriverId(), "Undeliverable");
				updateDeliveries(simpleDelivery);
				break;
			case CANCEL_UNDELIVERABLE:
				// Cancel only resets the list and the updating flag, and no request is sent.
				collapseAllGroups();
				isUpdating = false;
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}
	
	protected void collapseAllGroups(){
		for(int i = 0; i < listView.getCount(); i++){
			listView.collapseGroup(i);
		}
	}
	
	/**
	 * Each subclass implements this; nothing in this class calls it.
	 */
	abstract void reloadDeliveryList();
	
	/**
	 * Ends a running pull-to-refresh when no location was obtained, and does nothing if no refresh
	 * is running.
	 */
	public void locationNotFound() {
		if(isRefreshing){
			isRefreshing = false;
			mContainerView.completeRefresh();
			refreshProgressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onChangeState(final PullToRefreshView container, final int state) {
		switch(state){
		// STATE_LOADING starts the refresh, which completeRefresh ends elsewhere.
		case PullToRefreshView.STATE_IDLE:
		case PullToRefreshView.STATE_PULL:
			refreshText.setText("Pull to refresh...");
			// With no stored last-update time, the label is hidden instead of showing an empty
			// date.
			if(((DeliveryHubApplication)getApplication()).getLastUpdate() == null){
				lastUpdateText.setVisibility(View.GONE);
			} else {
				lastUpdateText.setText("Last update: " + formatter.format(((DeliveryHubApplication)getApplication()).getLastUpdate()));
				lastUpdateText.setVisibility(View.VISIBLE);
			}
			break;
		case PullToRefreshView.STATE_RELEASE:
			refreshText.setText("Release to refresh...");
			break;
		case PullToRefreshView.STATE_LOADING:
			refreshProgressBar.setVisibility(View.VISIBLE);
			refreshText.setText("Loading...");
			isRefreshing = true;
			// A refresh begins by starting StartTrackingService. In this class, locationNotFound
			// and the error handler are the paths that end it.
			Intent locationIntent = new Intent(context, StartTrackingService.class);
			context.startService(locationIntent);
			break;
		}
	}
}
