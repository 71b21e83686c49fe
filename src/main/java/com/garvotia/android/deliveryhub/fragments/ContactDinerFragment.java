/*
 * Screen for reaching the customer of a delivery. The driver can dial the phone after a confirm
 * dialog, open an SMS composer, or move to a fragment that sends one of four preset messages.
 * onAttach pulls the delivery from the hosting activity. onCreateView creates the dialog builder
 * and wires all six buttons to onClick, which logs a tracker action and dispatches by view id.
 * Preset choices pass a message type and its text in a bundle and replace the contact container,
 * keeping this screen on the back stack.
 */
package com.garvotia.android.deliveryhub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.activities.ContactDinerActivity;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.DinerMessageType;
import com.garvotia.android.deliveryhub.dialogs.DeliveryHubAlertDialogBuilder;
import com.garvotia.android.deliveryhub.util.GhLog;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

public class ContactDinerFragment extends DeliveryHubFragment implements View.OnClickListener {

	/**
	 * Bundle keys under which onClick hands the message type and its text to
	 * SendAutomatedTextFragment, so both sides must use the same strings.
	 */
	public static final String MESSAGE_TYPE ="MessageType";
	public static final String MESSAGE_TEXT = "MessageText";

	/**
	 * Set in onAttach; both phone actions and the call dialog read its phone number.
	 */
	private Delivery delivery;

	/**
	 * The home button finishes the whole host activity, so any preset-message screens on the back
	 * stack close with it. Other items go to the parent handler.
	 */
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				getSherlockActivity().finish();
				return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(final Activity activity) {
		// Without this, onOptionsItemSelected would not receive the home button.
		setHasOptionsMenu(true);
		super.onAttach(activity);
		preferences = ((DeliveryHubApplication) activity.getApplication()).getPreferences();
		// The cast requires the host to be a ContactDinerActivity; any other host throws
		// ClassCastException here.
		delivery = ((ContactDinerActivity) activity).getDelivery();
	}

	@Override
	protected int getViewId() {
		// Returns 0 because onCreateView below inflates contact_diner_screen itself.
		return 0;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// showCallDialog uses this builder, so the view must be created before the call button can
		// work.
		alertDialogBuilder = new DeliveryHubAlertDialogBuilder(inflater);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View myFragmentView = inflater.inflate(R.layout.contact_diner_screen, container, false);
		setClickListeners(myFragmentView);
		return myFragmentView;
	}

	/**
	 * All six buttons share this fragment as their listener, so a new button needs both a listener
	 * here and a case in onClick.
	 */
	private void setClickListeners(final View myFragmentView) {
		final RelativeLayout callDiner = (RelativeLayout) myFragmentView.findViewById(R.id.btn_call);
		callDiner.setOnClickListener(this);

		final RelativeLayout textDiner = (RelativeLayout) myFragmentView.findViewById(R.id.btn_text);
		textDiner.setOnClickListener(this);

		final GarvoTiaTextView nextForDelivery = (GarvoTiaTextView) myFragmentView.findViewById(R.id.btn_next_for_delivery);
		nextForDelivery.setOnClickListener(this);

		final GarvoTiaTextView runningLate = (GarvoTiaTextView) myFragmentView.findViewById(R.id.btn_running_late);
		runningLate.setOnClickListener(this);

		final GarvoTiaTextView deliveryHere = (GarvoTiaTextView) myFragmentView.findViewById(R.id.btn_delivery_here);
		deliveryHere.setOnClickListener(this);

		final GarvoTiaTextView beBackSoon = (GarvoTiaTextView) myFragmentView.findViewById(R.id.btn_be_back_soon);
		beBackSoon.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// One bundle serves the four preset cases; only the branch that is taken fills it.
		final Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.btn_call:
				GhLog.d("ContactDinerActivity", "Calling Diner.");
				tracker.trackContactDinerEventWithAction("CallDirectly");
				showCallDialog();
				break;
			case R.id.btn_text:
				GhLog.d("ContactDinerActivity", "Texting Diner.");
				tracker.trackContactDinerEventWithAction("TextDirectly");
				// Opens the messaging app addressed to the delivery phone with an empty body, so
				// the driver writes the text.
				startActivity(new Intent(Intent.ACTION_VIEW).putExtra("sms_body", "").setData(Uri.parse("smsto:" + delivery.getPhone())));
				break;
			case R.id.btn_next_for_delivery:
				tracker.trackContactDinerEventWithAction("TextNextDelivery");
				final SendAutomatedTextFragment nextFragment = new SendAutomatedTextFragment();
				// Each preset case follows the same pattern: put the type and localized text in
				// the bundle, replace the container, and push the change onto the back stack so
				// Back returns to this menu.
				bundle.putSerializable(MESSAGE_TYPE, DinerMessageType.NEXT);
				bundle.putString(MESSAGE_TEXT, getResources().getString(R.string.next_for_delivery_text));
				nextFragment.setArguments(bundle);
				getFragmentManager().beginTransaction().replace(R.id.contact_container, nextFragment).addToBackStack(null).commit();
				break;
			case R.id.btn_running_late:
				tracker.trackContactDinerEventWithAction("TextRunningLate");
				final SendAutomatedTextFragment runLateFragment = new SendAutomatedTextFragment();
				bundle.putSerializable(MESSAGE_TYPE, DinerMessageType.LATE);
				bundle.putString(MESSAGE_TEXT, getResources().getString(R.string.running_late_text));
				runLateFragment.setArguments(bundle);
				getFragmentManager().beginTransaction().replace(R.id.contact_container, runLateFragment).addToBackStack(null).commit();
				break;
			case R.id.btn_delivery_here:
				tracker.trackContactDinerEventWithAction("TextIHaveArrived");
				final SendAutomatedTextFragment deliveryHereFragment = new SendAutomatedTextFragment();
				bundle.putSerializable(MESSAGE_TYPE, DinerMessageType.HERE);
				bundle.putString(MESSAGE_TEXT, getResources().getString(R.string.delivery_here_text));
				deliveryHereFragment.setArguments(bundle);
				getFragmentManager().beginTransaction().replace(R.id.contact_container, deliveryHereFragment).addToBackStack(null).commit();
				break;
			case R.id.btn_be_back_soon:
				tracker.trackContactDinerEventWithAction("TextBeBackSoon");
				final SendAutomatedTextFragment beBackSoonFragment = new SendAutomatedTextFragment();
				bundle.putSerializable(MESSAGE_TYPE, DinerMessageType.ILLBEBACK);
				bundle.putString(MESSAGE_TEXT, getResources().getString(R.string.be_back_soon_text));
				beBackSoonFragment.setArguments(bundle);
				getFragmentManager().beginTransaction().replace(R.id.contact_container, beBackSoonFragment).addToBackStack(null).commit();
				break;
			default:
				break;
		}
	}

	void showCallDialog() {
		// The title is empty and the message is the formatted number. The Cancel listener does
		// nothing because the dialog button already dismisses the dialog.
		final AlertDialog.Builder callDialog = alertDialogBuilder.createCustomAlertDialogBuilder(getSherlockActivity(), "", PhoneNumberUtils.formatNumber(delivery.getPhone()));
		callDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
			}
		}).setPositiveButton("Call", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// ACTION_CALL places the call directly without the system dialer's confirmation,
				// so this dialog is the only confirm step; the action requires the CALL_PHONE
				// permission.
				startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + delivery.getPhone())));
			}

		}).create().show();
	}
}
