/*
 * Asks the server to reset the PIN for one phone number as a background task and returns the
 * server's empty-bodied reply. doInBackground creates a fresh private handler, passes it to
 * client.send with the inherited serverErrorHandler, and then reads back whatever the handler
 * stored. If responseReceived is not called before send returns, the result is null.
 */
package com.garvotia.android.deliveryhub.tasks;

import android.content.Context;

import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.client.service.response.NoContentResponse;
import com.garvotia.android.deliveryhub.client.DeliveryHubClient;
import com.garvotia.android.deliveryhub.client.domain.schema.request.PinResetRequest;

public class PinResetRequestTask extends AbstractDeliveryHubTask<NoContentResponse> {
    private DeliveryHubClient client;
    private PinResetRequest req;


    public PinResetRequestTask(Context context, DeliveryHubClient client, PinResetRequest req) {
        super(context);
        this.client = client;
        this.req = req;
    }


    @Override
    protected void ifItIsCancelled() {
        //TODO: need to mark the request as cancelled?
    }


    @Override
    protected NoContentResponse doInBackground(Void... voids) {
        NoContentResponseHandler responseHandler = new NoContentResponseHandler();
        client.send(req, responseHandler, serverErrorHandler);

        // Null when no response was delivered to the handler during client.send.
        return responseHandler.getResponse();
    }

    /**
     * Keeps the most recent response it is given; each run creates its own instance, so results
     * from separate runs never mix.
     */
    private static class NoContentResponseHandler implements ResponseHandler<NoContentResponse> {
        private NoContentResponse response;

        public NoContentResponse getResponse() {
            return response;
        }

        @Override
        public void responseReceived(NoContentResponse response) {
            this.response = response;
        }
    }
}
