/*
 * Shows a fixed text message for a diner and sends it when the driver taps the send button.
 * onAttach takes the delivery, task factory, preferences and handler registry from the host
 * activity and its application. onCreateView fills the message from the fragment arguments.
 * onClick starts a diner-communication task with the delivery id, the stored driver id and the
 * message type. A failure goes to the error handler passed to that task, which shows a dialog; the
 * response handler this fragment registers with the shared registry shows a toast and notifies the
 * host.
 */
package com.garvotia.android.deliveryhub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.garvotia.android.client.service.ErrorDetails;
import com.garvotia.android.client.service.handlers.ErrorHandler;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.activities.ContactDinerActivity;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.DinerMessageType;
import com.garvotia.android.deliveryhub.client.domain.schema.response.DinerCommunicationResponse;
import com.garvotia.android.deliveryhub.dialogs.DeliveryHubAlertDialogBuilder;
import com.garvotia.android.deliveryhub.tasks.TaskFactory;
import com.garvotia.android.deliveryhub.util.GhLog;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

public class SendAutomatedTextFragment extends DeliveryHubFragment implements View.OnClickListener{

    public static final String TAG = "DHub.SendAutomatedTextFragment";

    /**
     * Read from the arguments in onCreateView and sent with the task in onClick.
     */
    private DinerMessageType messageType;
    /**
     * Taken from the host ContactDinerActivity in onAttach; only its id is used, as the target of
     * the message.
     */
    private Delivery delivery;
    /**
     * The host activity, kept as the Context for the task and for the success toast.
     */
    private Context context;
    private TaskFactory taskFactory;
    /**
     * The host activity again; onAutoTextSend is called on it after a successful send.
     */
    private SendTextListener sendTextListener;
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        // The home (up) item pops this fragment off the back stack; every other item is left to
        // the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            getFragmentManager().popBackStack();
            retVal = false;
            break;
        default:
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    
    
    
    @Override
	public void onAttach(Activity activity) {
		// The host activity must implement SendTextListener and also be a ContactDinerActivity,
		// otherwise these casts throw ClassCastException.
		sendTextListener = (SendTextListener) activity;
		context = activity;
        this.taskFactory = ((DeliveryHubApplication) activity.getApplication()).getTaskFactory();
		this.preferences = ((DeliveryHubApplication) activity.getApplication()).getPreferences();
		this.registry = ((DeliveryHubApplication) activity.getApplication()).getHandlerRegistry();
		this.delivery = ((ContactDinerActivity) activity).getDelivery();
		// Without this the fragment receives no menu callbacks, so onOptionsItemSelected would
		// never see the home item.
		setHasOptionsMenu(true);
		super.onAttach(activity);
	}

	@Override
	protected int getViewId() {
		return R.layout.send_automated_message;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built here because it needs the inflater; the error handler uses it to build its dialog.
		this.alertDialogBuilder = new DeliveryHubAlertDialogBuilder(inflater);
		
		// The arguments must carry MESSAGE_TYPE and MESSAGE_TEXT. getArguments() is null when
		// none were set, and this line then throws.
		messageType = (DinerMessageType)getArguments().getSerializable(ContactDinerFragment.MESSAGE_TYPE);
		String messageText = getArguments().getString(ContactDinerFragment.MESSAGE_TEXT);

		View view = inflater.inflate(getViewId(), container, false);		
		View sendBtn = view.findViewById(R.id.btn_send_message);
        sendBtn.setOnClickListener(this);
        
        GarvoTiaTextView automatedMessage = ((GarvoTiaTextView)view.findViewById(R.id.message));
        automatedMessage.setText(messageText);
        
		return view;
	}

    @Override
    public void onClick(View view) {
        // Only the send button has this fragment as its listener, so other ids fall through to the
        // empty default.
        switch (view.getId()) {
        case R.id.btn_send_message:
			GhLog.d("textMessage", "click.");
			tracker.trackContactDinerEventWithAction("SendMessage");
			
    		// First get the driver info
			long driverId = preferences.getDriverId();
        	
            // TODO Check for success
            taskFactory.makeDinerCommunicationTask(context, delivery.getId(), driverId,
					messageType).perform(dinerCommunicationErrorHandler);
            
            break;
        default:
            break;
        }
    }
	
	@Override
	protected void registerHandlers() {
		// Pairs with unregisterHandlers; both use the same final handler instance, so unregister
		// removes exactly what register added.
		registry.register(dinerCommunicationResponseHandler);
	}

	@Override
	protected void unregisterHandlers() {
		registry.unregister(dinerCommunicationResponseHandler);
	}
	
    /**
     * Passed to the task in onClick. On failure it logs and shows an error dialog whose Ok button
     * has an empty listener, so tapping it only closes the dialog.
     */
    protected final ErrorHandler dinerCommunicationErrorHandler = new ErrorHandler(){

		@Override
		public void errorReceived(ErrorDetails errorDetails) {
			GhLog.w(TAG, "Couldn't send diner communication");
			AlertDialog.Builder errorDialog = alertDialogBuilder.createCustomAlertDialogBuilder(getSherlockActivity(), getResources().getString(R.string.text_message_error_title),
					getResources().getString(R.string.text_message_error));

			errorDialog.setPositiveButton("Ok",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id) {}

			}).create().show();
		}
    };
    
    /**
     * Shows the success string as a long toast using the context saved in onAttach, then calls
     * onAutoTextSend on the host.
     */
    protected final ResponseHandler<DinerCommunicationResponse> dinerCommunicationResponseHandler = new ResponseHandler<DinerCommunicationResponse>(){
 		@Override
 		public void responseReceived(DinerCommunicationResponse response) {
 		   Toast.makeText(context, getResources().getString(R.string.text_message_success), Toast.LENGTH_LONG).show();
 		   sendTextListener.onAutoTextSend();
 		}    
    };
	
}
