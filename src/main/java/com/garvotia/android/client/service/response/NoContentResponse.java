/*
 * Body-less response that transmitters hand to handlers for HTTP 204 results.
 */
package com.garvotia.android.client.service.response;

public class NoContentResponse extends AbstractGarvoTiaResponse {

    public NoContentResponse(){
    }

    public NoContentResponse(int responseCode){
        super(responseCode);
    }

}
