/*
 * Base for delivery hub AsyncTasks. The constructor pulls the registry, warehouse, preferences and
 * tracker from the application, perform() stores the caller's error handler and starts execution,
 * and the subclass's doInBackground makes the network call. Network code reports failures through
 * serverErrorHandler, which records the details. onPostExecute then sends a non-null response to
 * the response handler registry, or passes those details to the stored error handler when the
 * response is null. An optional progress dialog is shown before the work and removed afterwards;
 * dismissing or cancelling it cancels the task.
 */
package com.garvotia.android.deliveryhub.tasks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.garvotia.android.client.service.ErrorDetails;
import com.garvotia.android.client.service.handlers.ErrorHandler;
import com.garvotia.android.client.service.response.AbstractGarvoTiaResponse;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.analytics.Tracker;
import com.garvotia.android.deliveryhub.client.ResponseHandlerRegistry;
import com.garvotia.android.deliveryhub.client.service.ErrorDetailsImpl;
import com.garvotia.android.deliveryhub.client.service.ErrorType;
import com.garvotia.android.deliveryhub.dialogs.ProgressDialogBuilder;
import com.garvotia.android.deliveryhub.localstorage.Warehouse;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.service.handler.DeliveryHubErrorHandler;
import com.garvotia.android.deliveryhub.util.GhLog;

/**
 * Common set up around asynchronous calls used by delivery hub. This includes the
 * <ul>
 * <li>Progress dialog</li>
 * <li>Ref to app context</li>
 * <li>Ref to DeliveryHubApplication</li>
 * <li>Ref to response handler registry</li>
 * </ul>
 * 
 * @param <RESPONSE>
 *            the type of the response that's going to come back
 */
public abstract class AbstractDeliveryHubTask<RESPONSE extends AbstractGarvoTiaResponse>
        extends AsyncTask<Void, Void, RESPONSE>
        implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    protected final Context context;

    private boolean wasCancelled;
    private final boolean showDialog;
    private final boolean canCancel;
    /**
     * Set only while a progress dialog exists; null when none was requested or after removal.
     */
    private Dialog dialog;

    protected DeliveryHubApplication app;
    protected ResponseHandlerRegistry registry;
    protected Warehouse warehouse;
    protected DeliveryHubPreferences preferences;
    private Tracker tracker;

    /**
     * Written by serverErrorHandler on the worker thread and read in onPostExecute when the
     * response is null; stays null if no server error was reported.
     */
    ErrorDetails errorDetails;
    /**
     * Supplied by perform(); receives the error details whenever the task ends with a null
     * response.
     */
    ErrorHandler errorHandler;

    /**
     * Subclasses pass this to client calls. It counts the error in analytics, keeps its details
     * for onPostExecute, and for an unauthorized action also broadcasts "deauthenticateIntent"
     * locally.
     */
    DeliveryHubErrorHandler serverErrorHandler = new DeliveryHubErrorHandler() {

        @Override
        public void errorReceived(final ErrorDetailsImpl errorDetails) {
            trackServerErrors(errorDetails.getErrorType());

            AbstractDeliveryHubTask.this.errorDetails = errorDetails;
            GhLog.e("DHUB", "Transmission Error: " + errorDetails, errorDetails.getCause());
            if (errorDetails.getErrorType() == ErrorType.UNAUTHORIZED_ACTION_ERROR) {
                final Intent deauthenticateIntent = new Intent("deauthenticateIntent");
                LocalBroadcastManager.getInstance(context).sendBroadcast(deauthenticateIntent);
            }
        }

    };

    /**
     * Tracks server errors in analytics; network errors are broadcast locally instead.
     */
    void trackServerErrors(ErrorType errorType) {
        // Error types not listed here are ignored.
        switch(errorType) {
            case SERVER_ERROR:
                tracker.trackErrorsEventWithAction("ErrorServer");
                break;
            case CLIENT_PARSING_ERROR:
                tracker.trackErrorsEventWithAction("ErrorServerParsingError");
                break;
            case NETWORK_COMMUNICATION_ERROR:
                final Intent locationNotFoundIntent = new Intent("locationNotFoundIntent");
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(locationNotFoundIntent);
                break;
            case UNAUTHORIZED_ACTION_ERROR:
                tracker.trackErrorsEventWithAction("ErrorServerUnauthorizedActionError");
                break;

        }
    }

    /**
     * Creates the task without a progress dialog.
     */
    public AbstractDeliveryHubTask(Context context) {
        // No dialog and so no cancel option; DeviceInfoTask, DinerCommunicationTask and
        // DriverDeliveriesTask use this form.
        this(context, false, false);
    }

    /**
     * Creates the task, optionally adding a progress dialog.
     *
     * @param showDialog should a progress dialog be shown?
     * @param canCancel should the progress dialog be able to be canceled?
     */
    public AbstractDeliveryHubTask(Context context, boolean showDialog, boolean canCancel) {
        super();
        this.context = context;
        this.showDialog = showDialog;
        this.canCancel = canCancel;
        // The application context must be a DeliveryHubApplication, or this cast throws
        // ClassCastException; the shared objects below all come from it.
        app = (DeliveryHubApplication) context.getApplicationContext();
        registry = app.getInjector().getInstance(ResponseHandlerRegistry.class);
        warehouse = app.getInjector().getInstance(Warehouse.class);
        preferences = app.getPreferences();
        tracker = app.getTracker();
    }


    @Override
    public void onPreExecute() {
        // Runs on the main thread before doInBackground, so a requested dialog is visible while
        // the work runs.
        addDialog();
    }


    @Override
    protected void onPostExecute(RESPONSE response) {
        beforeTheProgressDialogIsRemoved(response);
        removeProgressDialog();
    }

    /**
     * Invoked before the progress dialog is dismissed.
     */
    protected void beforeTheProgressDialogIsRemoved(RESPONSE response) {
        // A null response means no result was produced, so the caller's handler gets whatever
        // serverErrorHandler stored, which may be null.
        if (response != null) {
            registry.notifyHandlers(response);
        } else {
            errorHandler.errorReceived(errorDetails);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once the task is cancelled, so neither the
        // registry nor the error handler hears about it.
        ifItIsCancelled();
        removeProgressDialog();
    }

    protected abstract void ifItIsCancelled();


    /*
     * Dialog dismiss and cancel handlers.
     */

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Any dismissal, including the one done in removeProgressDialog, requests cancellation
        // without interrupting the worker thread.
        cancel(false);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        cancel(false);
    }


    /*
     * Helper methods.
     */

    private void addDialog() {
        // A dialog is only built when requested and a context exists; the user can cancel it only
        // if canCancel is set.
        if (context != null && showDialog) {
            dialog = ProgressDialogBuilder.makeDialog(context);
            dialog.setCancelable(canCancel);
            dialog.setOnDismissListener(this);
            dialog.setOnCancelListener(this);
            dialog.show();
        }
    }

    private void removeProgressDialog() {
        if (dialog != null) {
            // After cancellation the dialog is left as it is rather than dismissed; the reference
            // is cleared either way, so a second call does nothing.
            if (!isCancelled() && dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Entry point for callers. The handler must be stored before execute() because onPostExecute
     * uses it on a null response. AsyncTask's execute() throws if the task has already run, so
     * each instance serves one call.
     */
    public void perform(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        execute();
    }


}
