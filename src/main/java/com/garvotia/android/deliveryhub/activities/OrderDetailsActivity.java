/*
 * Shows one delivery, loaded from the local DeliveryDao by the id in the launching intent, and
 * lets the driver change its status, contact the diner, open a map or start navigation. onCreate
 * loads the delivery, wires every button to onClick, then fills the timeline and detail views;
 * onClick routes each button by view id. A status change sends a SimpleDelivery through
 * updateDeliveries, shows a spinner in the tapped button and sets isUpdating. The registered
 * response handler or the error handler then clears the flag and restores the action panel; on
 * success it also re-reads and redraws the delivery. Marking a delivery undeliverable first goes
 * through UndeliverableActivity, whose result code decides whether the update is sent.
 */
package com.garvotia.android.deliveryhub.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garvotia.android.client.service.ErrorDetails;
import com.garvotia.android.client.service.handlers.ErrorHandler;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.SimpleDelivery;
import com.garvotia.android.deliveryhub.client.domain.schema.response.LocationUpdateResponse;
import com.garvotia.android.deliveryhub.injection.GhInject;
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Supplies the layout, title and handler registration hooks to DeliveryHubActivity, and acts as
 * the single click listener for every interactive view on the screen.
 */
public class OrderDetailsActivity extends DeliveryHubActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the delivery id, used when this screen is opened and when it opens the
	 * contact, map and undeliverable screens; onActivityResult also reads it back from the
	 * undeliverable result.
	 */
	public final static String DELIVERY_ID = "DeliveryId";
	/**
	 * Loaded in onCreate and replaced after each successful status update; every display method
	 * dereferences it, so it must be non-null once onCreate passes its null check.
	 */
	private Delivery delivery;
	private DeliveryDao deliveryDao;
	/**
	 * Each GhInject field is tied to the view with the given layout id, and the methods below use
	 * these fields without null checks.
	 */
	@GhInject(R.id.diner_name)
	public GarvoTiaTextView dinerName;
	@GhInject(R.id.diner_phone)
	public GarvoTiaTextView dinerPhone;
	@GhInject(R.id.diner_address)
	public GarvoTiaTextView dinerAddress;
	@GhInject(R.id.diner_details)
	public LinearLayout dinerDetails;
	@GhInject(R.id.instruction_details)
	public GarvoTiaTextView specialInstructions;
	@GhInject(R.id.deliver_by_time)
	public GarvoTiaTextView deliverByTime;
	@GhInject(R.id.status)
	public GarvoTiaTextView deliveryStatus;
	@GhInject(R.id.tip_type)
	public GarvoTiaTextView tipType;
	@GhInject(R.id.payment_amount)
	public GarvoTiaTextView paymentAmount;
	@GhInject(R.id.sent_out_delivered_time)
	public GarvoTiaTextView sentOutDeliveredTime;
	@GhInject(R.id.sent_out_delivered_title)
	public GarvoTiaTextView sentOutDeliveredTitle;
	@GhInject(R.id.payment_icon)
	public ImageView paymentIcon;
	@GhInject(R.id.tip_icon)
	public ImageView tipIcon;
	@GhInject(R.id.sent_out_delivered_details)
	public LinearLayout sentOutDeliveredDetails;
	@GhInject(R.id.status_action_panel)
	public LinearLayout statusActionPanel;
	@GhInject(R.id.action_panel_container)
	public RelativeLayout actionPanelContainer;
	@GhInject(R.id.timeline)
	public LinearLayout timeline;
	@GhInject(R.id.directions)
	public View directions;
	@GhInject(R.id.directions_delivery_method_car_btn)
	public View directionsCarBtn;
	@GhInject(R.id.directions_delivery_method_bike_btn)
	public View directionsBikeBtn;
	@GhInject(R.id.directions_delivery_method_walk_btn)
	public View directionsWalkBtn;
	@GhInject(R.id.received_time)
	public GarvoTiaTextView receivedTime;
	@GhInject(R.id.contact_btn)
	public RelativeLayout contactBtn;
	@GhInject(R.id.status_btn)
	public RelativeLayout statusBtn;
	@GhInject(R.id.map_btn)
	public RelativeLayout mapBtn;
	@GhInject(R.id.back_button)
	public ImageView backButton;

	/**
	 * actionItems is the default button row; the five groups that follow hold per-status
	 * transition buttons, and displayStatusActionPanel shows at most one of them.
	 */
	@GhInject(R.id.action_items)
	public LinearLayout actionItems;
	@GhInject(R.id.delivered_action_items)
	public LinearLayout deliveredActionItems;
	@GhInject(R.id.undeliverable_action_items)
	public LinearLayout undeliverableActionItems;
	@GhInject(R.id.on_the_way_action_items)
	public LinearLayout onTheWayActionItems;
	@GhInject(R.id.assigned_action_items)
	public LinearLayout assignedActionItems;
	@GhInject(R.id.unassigned_action_items)
	public LinearLayout unassignedActionItems;

	/**
	 * Buttons are named by current and target status. onClick turns each into the target status
	 * string, except the two undeliverable buttons, which open UndeliverableActivity instead.
	 */
	@GhInject(R.id.delivered_to_delivering_btn)
	public RelativeLayout deliveredToDeliveringBtn;
	@GhInject(R.id.delivered_to_undeliverable_btn)
	public RelativeLayout deliveredToUndeliverableBtn;
	@GhInject(R.id.undelivered_to_delivering_btn)
	public RelativeLayout undeliveredToDeliveringBtn;
	@GhInject(R.id.undelivered_to_delivered_btn)
	public RelativeLayout undeliveredToDeliveredBtn;
	@GhInject(R.id.undelivered_to_unassign_btn)
	public RelativeLayout undeliveredToUnassignBtn;
	@GhInject(R.id.out_for_delivery_to_unassign_btn)
	public RelativeLayout outForDeliveryToUnassignedBtn;
	@GhInject(R.id.out_for_delivery_to_undeliverable_btn)
	public RelativeLayout outForDeliveryToUndeliverableBtn;
	@GhInject(R.id.out_for_delivery_to_delivered_btn)
	public RelativeLayout outForDeliveryToDeliveredBtn;
	@GhInject(R.id.assigned_to_delivering_btn)
	public RelativeLayout assignedToDeliveringBtn;
	@GhInject(R.id.assigned_to_unassign_btn)
	public RelativeLayout assignedToUnassignedBtn;

	@GhInject(R.id.unassigned_to_assign_btn)
	public RelativeLayout unassignedToAssignedBtn;

	/**
	 * Child views of the last tapped status button, kept so displayActionPanel can hide the
	 * spinner and show the icon again; both stay null until displayProgressSpinner first runs.
	 */
	private ProgressBar progressBarSpinning;
	private ImageView pendingStatusUpdateButton;
	/**
	 * True between sending a status update and its first response or error; both handlers return
	 * early while it is false, so a callback with no pending update from this screen changes
	 * nothing.
	 */
	private boolean isUpdating;
	/**
	 * Last visibility applied to the directions panel, read from the view in onResume and flipped
	 * on each tap of the diner details.
	 */
	int directionsVisibility;

	@Override
	protected int getContentViewId() {
		return R.layout.order_details;
	}

	@Override
	protected String getTitleText() {
		return getResources().getString(R.string.action_bar_label_order_detail);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id defaults to 0 when the intent has no extra; if the DAO returns null the activity
		// finishes before any display method runs, since each of them would otherwise dereference
		// a null delivery.
		deliveryDao = ((DeliveryHubApplication) getApplication()).getDeliveryDao();
		delivery = deliveryDao.getDelivery(getIntent().getLongExtra(DELIVERY_ID, 0));
		if (delivery == null) {
			finish();
			return;
		}

		// Listeners are wired first, then times and details; displayDeliveryDetails ends by
		// showing only the default action row, so the screen opens with every per-status group
		// hidden.
		isUpdating = false;
		setClickListeners();
		displayDetailsTimes();
		displayDeliveryDetails();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so the toggle in onClick starts from what the view currently shows
		// rather than from an older stored value.
		directionsVisibility = directions.getVisibility();
	}

	private void setClickListeners() {
		unassignedActionItems.setOnClickListener(this);
		assignedActionItems.setOnClickListener(this);
		onTheWayActionItems.setOnClickListener(this);
		deliveredActionItems.setOnClickListener(this);
		undeliverableActionItems.setOnClickListener(this);

		unassignedToAssignedBtn.setOnClickListener(this);
		assignedToUnassignedBtn.setOnClickListener(this);
		assignedToDeliveringBtn.setOnClickListener(this);
		outForDeliveryToUnassignedBtn.setOnClickListener(this);
		outForDeliveryToUndeliverableBtn.setOnClickListener(this);
		outForDeliveryToDeliveredBtn.setOnClickListener(this);
		deliveredToDeliveringBtn.setOnClickListener(this);
		deliveredToUndeliverableBtn.setOnClickListener(this);
		undeliveredToDeliveringBtn.setOnClickListener(this);
		undeliveredToDeliveredBtn.setOnClickListener(this);
		undeliveredToUnassignBtn.setOnClickListener(this);

		contactBtn.setOnClickListener(this);
		statusBtn.setOnClickListener(this);
		mapBtn.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// Uses the same background that displayActionPanel applies, so the first panel matches the
		// one restored later.
		actionPanelContainer.setBackgroundColor(getResources().getColor(R.color.transparent_gray));
		dinerDetails.setOnClickListener(this);
		directionsCarBtn.setOnClickListener(this);
		directionsBikeBtn.setOnClickListener(this);
		directionsWalkBtn.setOnClickListener(this);
	}

	private void displayDeliveryDetails() {
		dinerName.setText(delivery.getDinerName());
		// PhoneNumberUtils.formatNumber formats the raw phone string for display before it is
		// shown.
		dinerPhone.setText(PhoneNumberUtils.formatNumber(delivery.getPhone()));
		dinerAddress.setText(delivery.getAddress());
		// A null note shows the no_special_instructions string; an empty note is shown as it is.
		specialInstructions
				.setText(delivery.getNote() == null ? getResources().getString(R.string.no_special_instructions)
						: delivery.getNote());
		// Cash orders show the order total with the cash icon; any other payment shows the card
		// icon and "Prepaid". The tip row below follows the same rule using isCashTip.
		if (delivery.isCash()) {
			paymentIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_cash));
			paymentAmount.setText(delivery.getTotal());
		} else {
			paymentIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_cc));
			paymentAmount.setText("Prepaid");
		}

		if (delivery.isCashTip()) {
			tipIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_cash));
			tipType.setText("Cash"); 
		} else {
			tipIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_cc));
			tipType.setText("Prepaid");
		}

		// Resets to the default button row with every per-status group hidden; this method runs
		// again after each successful update.
		actionItems.setVisibility(View.VISIBLE);
		deliveredActionItems.setVisibility(View.GONE);
		undeliverableActionItems.setVisibility(View.GONE);
		onTheWayActionItems.setVisibility(View.GONE);
		assignedActionItems.setVisibility(View.GONE);
		unassignedActionItems.setVisibility(View.GONE);

	}

	private void displayDetailsTimes() {
		// Uses a 12-hour clock with an AM/PM marker, so a time of 14:05 shows as "02:05 PM"; the
		// formatter follows the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
		deliverByTime.setText(formatter.format(delivery.getDeliveryEstimate().getTime()));
		receivedTime.setText(formatter.format(delivery.getCreateDateTime().getTime()));

		// Status strings are compared exactly and are case-sensitive; only OutForDelivery,
		// Delivered and Undeliverable get a second timeline entry.
		if (delivery.getStatus().equals("OutForDelivery")) {
			sentOutDeliveredDetails.setVisibility(View.VISIBLE);
			timeline.setBackgroundResource(R.drawable.timeline_sentout);
			sentOutDeliveredTitle.setText("Sent Out");
			deliveryStatus.setText("En Route");

			Date time = delivery.getOutForDelivery();
			// A missing sent-out time shows "N/A" instead of being passed to the formatter.
			sentOutDeliveredTime.setText((time == null) ? "N/A" : formatter
					.format(delivery.getOutForDelivery().getTime()));
		} else if (delivery.getStatus().equals("Delivered") || delivery.getStatus().equals("Undeliverable")) {
			// Both end states use the delivered timeline and the end time; only the labels differ,
			// "Delivered" versus "Can't Deliver".
			timeline.setBackgroundResource(R.drawable.timeline_delivered);
			sentOutDeliveredDetails.setVisibility(View.VISIBLE);
			sentOutDeliveredTime.setText(formatter.format(delivery.getEndDateTime().getTime()));
			sentOutDeliveredTitle.setText((delivery.getStatus().equals("Delivered") ? "Delivered" : "Can't Deliver"));
			deliveryStatus.setText((delivery.getStatus().equals("Delivered") ? "Delivered" : "Can't Deliver"));
		} else {
			// Assigned, Unassigned and any other status fall through to here and show only the
			// received time.
			timeline.setBackgroundResource(R.drawable.timeline_received);
			sentOutDeliveredDetails.setVisibility(View.GONE);
			deliveryStatus.setText("Ready for Delivery");
		}
	}

	@Override
	public void onClick(View v) {
		// Status buttons show a spinner in the tapped button before sending; each SimpleDelivery
		// carries the delivery id, its driver id and the new status string.
		switch (v.getId()) {

			case R.id.delivered_to_delivering_btn:
				displayProgressSpinner((RelativeLayout) v);
				updateDeliveries(new SimpleDelivery(delivery.getId(), delivery.getDriverId(), "OutForDelivery"));
				break;

			case R.id.delivered_to_undeliverable_btn:
				displayProgressSpinner((RelativeLayout) v);
				// The spinner stays up while UndeliverableActivity is open; onActivityResult
				// either sends the update or, on result -100, restores the panel and clears the
				// spinner.
				startUndeliverableActivity(delivery);
				break;

			case R.id.undelivered_to_delivering_btn:
				displayProgressSpinner((RelativeLayout) v);
				updateDeliveries(new SimpleDelivery(delivery.getId(), delivery.getDriverId(), "OutForDelivery"));
				break;
			case R.id.undelivered_to_unassign_btn:
				tracker.trackOrderDetailEventWithAction("MarkUnassigned");
				displayProgressSpinner((RelativeLayout) v);
				updateDeliveries(new SimpleDelivery(delivery.getId(), delivery.getDriverId(), "Unassigned"));
				break;

			case R.id.undelivered_to_delivered_btn:
				tracker.trackOrderDetailEventWithAction("MarkDelivered");
				displayProgressSpinner((RelativeLayout) v);
				updateDeliveries(new SimpleDelivery(delivery.getId(), delivery.getDriverId(), "Delivered"));
				break;

			case R.id.out_for_delivery_to_unassign_btn:
				tracker.trackOrderDetailEventWithAction("MarkUnassigned");
				displayProgressSpinner((RelativeLayout) v);
				updateDeliveries(new SimpleDelivery(delivery.getId(), delivery.getDriverId(), "Unassigned"));
				break;
			case R.id.out_for_delivery_to_undeliverable_btn:
				displayProgressSpinner((RelativeLayout) v);
				startUndeliverableActivity(delivery);
				break;
			case R.id.out_for_delivery_to_delivered_btn:
				tracker.trackOrderDetailEventWithAction("MarkDelivered");
				displayProgressSpinner((RelativeLayout) v);
				updateDeliveries(new SimpleDelivery(delivery.getId(), delivery.getDriverId(), "Delivered"));
				break;
			case R.id.diner_details:
				// If the stored value is VISIBLE it becomes GONE; any other value, such as
				// INVISIBLE read in onResume, becomes VISIBLE, and the new value is applied to the
				// view.
				directionsVisibility = directionsVisibility == View.VISIBLE ? View.GONE : View.VISIBLE;
				directions.setVisibility(directionsVisibility);
				tracker.trackOrderDetailEventWithAction("SelectDirectionsAddress");
				break;
			case R.id.directions_delivery_method_car_btn:
				launchGoogleNavigation(TransportationMode.Car);
				tracker.trackOrderDetailEventWithAction("DrivingDirections");
				break;
			case R.id.directions_delivery_method_bike_btn:
				launchGoogleNavigation(TransportationMode.Bike);
				tracker.trackOrderDetailEventWithAction("BikingDirections");
				break;
			case R.id.directions_delivery_method_walk_btn:
				launchGoogleNavigation(TransportationMode.Walk);
				tracker.trackOrderDetailEventWithAction("WalkingDirections");
				break;
			case R.id.contact_btn:
				tracker.trackOrderDetailEventWithAction("ContactDiner");
				// CLEAR_TOP brings an existing ContactDinerActivity in the task to the front and
				// closes the activities above it, instead of stacking another copy.
				Intent contactIntent = new Intent(this, ContactDinerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				contactIntent.putExtra(DELIVERY_ID, delivery.getId());
				startActivity(contactIntent);
				break;
			case R.id.status_btn:
				tracker.trackOrderDetailEventWithAction("MarkOrder");
				// Swaps the default row for the status panel; back_button reverses this through
				// displayActionPanel.
				displayStatusActionPanel();
				break;
			case R.id.map_btn:
				tracker.trackOrderDetailEventWithAction("Map");
				Intent intent = new Intent(this, DeliveryMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(DELIVERY_ID, delivery.getId());
				startActivity(intent);
				break;

			case R.id.assigned_to_unassign_btn:
				tracker.trackOrderDetailEventWithAction("MarkUnassigned");
				displayProgressSpinner((RelativeLayout) v);
				updateDeliveries(new SimpleDelivery(delivery.getId(), delivery.getDriverId(), "Unassigned"));
				break;
			case R.id.assigned_to_delivering_btn:
				displayProgressSpinner((RelativeLayout) v);
				updateDeliveries(new SimpleDelivery(delivery.getId(), delivery.getDriverId(), "OutForDelivery"));
				break;
			case R.id.unassigned_to_assign_btn:
				displayProgressSpinner((RelativeLayout) v);
				updateDeliveries(new SimpleDelivery(delivery.getId(), delivery.getDriverId(), "Assigned"));
				break;
			case R.id.back_button:
				displayActionPanel();
				break;
			default:

				break;
		}

	}

	private void displayProgressSpinner(RelativeLayout v) {
		// Expects each status button to be a RelativeLayout whose first child is a ProgressBar and
		// whose second is an ImageView; any other layout throws ClassCastException here.
		progressBarSpinning = (ProgressBar) v.getChildAt(0);
		progressBarSpinning.setVisibility(View.VISIBLE);
		pendingStatusUpdateButton = (ImageView) v.getChildAt(1);
		pendingStatusUpdateButton.setVisibility(View.GONE);
	}

	/**
	 * Display the normal action panel for this activity
	 */
	void displayActionPanel() {
		// Returns the screen to the default row and hides the back button and every per-status
		// group.
		actionPanelContainer.setBackgroundColor(getResources().getColor(R.color.transparent_gray));
		statusActionPanel.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		deliveredActionItems.setVisibility(View.GONE);
		undeliverableActionItems.setVisibility(View.GONE);
		onTheWayActionItems.setVisibility(View.GONE);
		assignedActionItems.setVisibility(View.GONE);
		unassignedActionItems.setVisibility(View.GONE);
		actionItems.setVisibility(View.VISIBLE);
		// The null checks cover the case where no status button has been tapped yet.
		if (progressBarSpinning != null) {
			progressBarSpinning.setVisibility(View.GONE);
		}
		if (pendingStatusUpdateButton != null) {
			pendingStatusUpdateButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Display the status action panel. View the assigned status and decide how
	 * to display the panel based on this
	 */
	void displayStatusActionPanel() {
		// A tan background marks the status panel, as opposed to the gray of the default row.
		actionPanelContainer.setBackgroundColor(getResources().getColor(R.color.transparent_dark_tan));
		actionItems.setVisibility(View.GONE);
		statusActionPanel.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);

		// Exactly one group is shown for each of the five known statuses; any other status changes
		// none of them.
		if (delivery.getStatus().equals("Delivered")) {
			deliveredActionItems.setVisibility(View.VISIBLE);
			undeliverableActionItems.setVisibility(View.GONE);
			onTheWayActionItems.setVisibility(View.GONE);
			assignedActionItems.setVisibility(View.GONE);
			unassignedActionItems.setVisibility(View.GONE);
		} else if (delivery.getStatus().equals("Undeliverable")) {
			deliveredActionItems.setVisibility(View.GONE);
			undeliverableActionItems.setVisibility(View.VISIBLE);
			onTheWayActionItems.setVisibility(View.GONE);
			assignedActionItems.setVisibility(View.GONE);
			unassignedActionItems.setVisibility(View.GONE);
		} else if (delivery.getStatus().equals("Assigned")) {
			deliveredActionItems.setVisibility(View.GONE);
			undeliverableActionItems.setVisibility(View.GONE);
			onTheWayActionItems.setVisibility(View.GONE);
			assignedActionItems.setVisibility(View.VISIBLE);
			unassignedActionItems.setVisibility(View.GONE);
		} else if (delivery.getStatus().equals("Unassigned")) {
			deliveredActionItems.setVisibility(View.GONE);
			undeliverableActionItems.setVisibility(View.GONE);
			onTheWayActionItems.setVisibility(View.GONE);
			assignedActionItems.setVisibility(View.GONE);
			unassignedActionItems.setVisibility(View.VISIBLE);
		} else if (delivery.getStatus().equals("OutForDelivery")) {
			deliveredActionItems.setVisibility(View.GONE);
			undeliverableActionItems.setVisibility(View.GONE);
			onTheWayActionItems.setVisibility(View.VISIBLE);
			assignedActionItems.setVisibility(View.GONE);
			unassignedActionItems.setVisibility(View.GONE);
		}
	}

	/**
	 * This method must be called while putting the simple delivery request to
	 * the server
	 * 
	 * @param simpleDelivery
	 */
	public void updateDeliveries(SimpleDelivery simpleDelivery) {
		// The error handler is handed to perform directly, while the success handler reaches this
		// screen through the registry set up in registerHandlers.
		taskFactory.makeUpdateDeliveryTask(this, simpleDelivery).perform(statusUpdateErrorHandler);
		isUpdating = true;

	}

	/**
	 * This method starts the undeliverable activity which is handled in
	 * onActivityResult
	 * 
	 * @param delivery
	 */
	public void startUndeliverableActivity(Delivery delivery) {
		// The delivery id travels as the DELIVERY_ID extra with request code 0; the outcome comes
		// back through onActivityResult's result code.
		Intent intent = new Intent(this, UndeliverableActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(DELIVERY_ID, delivery.getId());
		startActivityForResult(intent, 0);
	}

	/**
	 * This may contain user cancellations
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code only, not the request code: 100 sends the Undeliverable
		// update, -100 restores the action panel and its spinner, and anything else goes to the
		// base class.
		switch (resultCode) {
			case 100:
				tracker.trackOrderDetailEventWithAction("MarkUndeliverable");
				// The id comes from the returned intent, defaulting to 0, and the driver id comes
				// from preferences rather than from the delivery field.
				SimpleDelivery simpleDelivery = new SimpleDelivery(data.getLongExtra(
						DELIVERY_ID, 0), preferences.getDriverId(),
						"Undeliverable");
				updateDeliveries(simpleDelivery);
				break;
			case -100:
				displayActionPanel();
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}

	}

	/**
	 * This is the response once the new status has been successfully pushed to
	 * the server. Reload the delivery from the local db and display the correct
	 * delivery action.
	 */
	protected final ResponseHandler<LocationUpdateResponse> statusUpdateResponseHandler = new ResponseHandler<LocationUpdateResponse>() {
		@Override
		public void responseReceived(LocationUpdateResponse locationUpdateResponse) {
			// Clears the flag before redrawing, so a second response for the same update is
			// ignored.
			if (!isUpdating) {
				return;
			} else {
				isUpdating = false;
			}

			// Re-reads the record by its current id so the times, labels and timeline reflect what
			// is stored; displayActionPanel then clears the spinner left by
			// displayProgressSpinner.
			delivery = deliveryDao.getDelivery(delivery.getId());
			displayActionPanel();
			backButton.setVisibility(View.GONE);
			displayDetailsTimes();
			displayDeliveryDetails();
		}
	};

	/**
	 * Called when pushing the new status to the server failed. Restore the
	 * action panel and tell the user.
	 */
	protected final ErrorHandler statusUpdateErrorHandler = new ErrorHandler() {

		@Override
		public void errorReceived(ErrorDetails errorDetails) {
			// Uses the same guard as the success path; resetting the panel removes the spinner,
			// the toast reports the failure, and delivery keeps its old value.
			if (!isUpdating) {
				return;
			} else {
				isUpdating = false;
			}
			displayActionPanel();
			Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.update_status_error),
					Toast.LENGTH_SHORT).show();

		}
	};

	@Override
	protected void registerHandlers() {
		// The field is final, so registerHandlers and unregisterHandlers always pass the same
		// handler instance.
		registry.register(statusUpdateResponseHandler);

	}

	@Override
	protected void unregisterHandlers() {
		registry.unregister(statusUpdateResponseHandler);

	}

	protected void launchGoogleNavigation(TransportationMode mode) {
		// Returns without launching anything when there is no mode or no address.
		if (mode == null || delivery.getAddress() == null) {
			return;
		}

		String address = null;
		try {
			// URL-encodes the address as UTF-8, which turns spaces into plus signs; if the charset
			// were unsupported, the raw address is used instead.
			address = URLEncoder.encode(delivery.getAddress(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			address = delivery.getAddress();
		}

		// For example, address "12 Oak St" with Car gives "google.navigation:q=12+Oak+St&mode=d",
		// which is opened with ACTION_VIEW by whichever app handles that scheme.
		StringBuffer navUri = new StringBuffer(NAV_APP_URI).append(":q=").append(address);
		if (mode != null) {
			navUri.append("&");
			navUri.append("mode=" + mode.getGoogleTransportationMode());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUri.toString()));
		startActivity(intent);
	}

	protected void launchGoogleNavigationWeb() {
		// Opens a fixed maps URL, with the intent pinned to the maps app by package and class
		// name.
		String url = "http://maps.google.com/maps?saddr=Chicago, IL&daddr=123 Sample Ave, Springfield, IL 00000&mode=walking";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		startActivity(intent);
	}

	/**
	 * Scheme prefix for the navigation URI built in launchGoogleNavigation.
	 */
	private static final String NAV_APP_URI = "google.navigation";

	/**
	 * Maps each travel choice to the single letter sent as the mode parameter of the navigation
	 * URI.
	 */
	private enum TransportationMode {
		Car("d"),
		Bike("b"),
		Walk("w");

		String googleTransportationMode;

		TransportationMode(String googleTransportationMode) {
			this.googleTransportationMode = googleTransportationMode;
		}

		private String getGoogleTransportationMode() {
			return googleTransportationMode;
		}
	}

}
