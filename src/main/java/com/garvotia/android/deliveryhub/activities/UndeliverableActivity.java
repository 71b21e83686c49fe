/*
 * A confirmation screen for marking one delivery undeliverable. It loads the delivery by the id
 * passed in the intent, shows its note, a tap-to-call customer phone and a customer service phone,
 * and a button that returns result code 100 with the delivery id. Leaving by back or the home
 * button returns -100 instead, so the caller can tell a confirmed mark from a cancel. Each phone
 * tap opens a confirm dialog before calling.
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

import com.actionbarsherlock.view.MenuItem;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.injection.GhInject;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

public class UndeliverableActivity extends DeliveryHubActivity {

    /**
     * Key used both to read the delivery id from the starting intent and to return it in the
     * result intent.
     */
    private static final String DELIVERY_ID = "DeliveryId";

    @GhInject(R.id.expandable_content) public GarvoTiaTextView specialInstructions;
    @GhInject(R.id.customer_phone) public GarvoTiaTextView customerPhone;
    @GhInject(R.id.cs_phone) public GarvoTiaTextView csPhone;
    @GhInject(R.id.call_customer_text) public GarvoTiaTextView callCustomerText;

    private Delivery delivery;

    @Override
    protected int getContentViewId() {
        return R.layout.undeliverable_confirmation;
    }

    @Override
    protected String getTitleText() {
        return "Can't Deliver";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // -100 marks leaving without confirming; 100 is the confirm code set by the
                // undeliverable button.
                setResult(-100);
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives -100.
        setResult(-100);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields id 0. If the DAO returns null the screen finishes at once with no
        // result set, so the caller sees RESULT_CANCELED.
        delivery = ((DeliveryHubApplication) getApplication()).getDeliveryDao().getDelivery(getIntent().getLongExtra(DELIVERY_ID, 0L));

        if(delivery == null){
            finish();
            return;
        }

        // Falls back to the no_special_instructions string when the delivery has no note.
        specialInstructions.setText(delivery.getNote() != null ? delivery.getNote() : getResources().getString(R.string.no_special_instructions));

        // The formatted number is wrapped in <u> so it renders underlined; the click handler
        // passes the raw number, not the formatted text.
        Spanned styledPhone = Html.fromHtml("<u>" + PhoneNumberUtils.formatNumber(delivery.getPhone()) + "</u>");
        customerPhone.setText(styledPhone);
        customerPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.trackUndeliverableEventWithAction("CallDirectly");
                showCallDialog(delivery.getPhone());
            }
        });

        // Same underlined styling for the customer service number, which comes from a string
        // resource.
        styledPhone = Html.fromHtml("<u>" + PhoneNumberUtils.formatNumber(getResources().getString(R.string.about_customer_service_phone)) + "</u>");
        csPhone.setText(styledPhone);
        csPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.trackUndeliverableEventWithAction("CallGarvoTia");
                showCallDialog(getResources().getString(R.string.about_customer_service_phone));
            }
        });

        callCustomerText.setText("Calling " + delivery.getDinerName() + " again?");

        GarvoTiaTextView undeliverableButton = (GarvoTiaTextView) findViewById(R.id.btn_undeliverable);


        undeliverableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tracker.trackUndeliverableEventWithAction("MarkUndeliverable");
                // Result 100 carries the delivery id under the same DELIVERY_ID key the screen was
                // started with.
                setResult(100, new Intent().putExtra(DELIVERY_ID, delivery.getId()));
                finish();
            }
        });

    }

    /**
     * Shows the formatted number and asks before dialling. Cancel only closes the dialog; Call
     * starts ACTION_CALL with a tel: URI built from the unformatted number, which dials directly
     * and needs the CALL_PHONE permission.
     */
    void showCallDialog(final String phone){
        AlertDialog.Builder callDialog = alertDialogBuilder.createCustomAlertDialogBuilder(this, "", PhoneNumberUtils.formatNumber(phone));
        callDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setPositiveButton("Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {


                startActivity(new Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phone)));
            }
        }).create().show();


    }

}
