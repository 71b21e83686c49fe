/*
 * Sends one HTTP request through HttpClient and routes the outcome to the RequestTransmitter hooks
 * that subclasses implement. execute brackets the work with NetworkActivityObserver calls.
 * performRequest builds the method-specific request from the fields fixed at construction and runs
 * it with a context created once per instance. It then dispatches on the status code: 200 bodies
 * are gzip-decoded if marked and parsed by the response composer, 204 yields a NoContentResponse,
 * and other codes drain the body and call the unauthorized, communication or server hook.
 */
package com.garvotia.android.client.service.transmission;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpDelete;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;
import ch.boye.httpclientandroidlib.protocol.HttpContext;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.garvotia.android.client.service.RequestMethod;
import com.garvotia.android.client.service.composers.GarvoTiaResponseComposer;
import com.garvotia.android.client.service.handlers.NetworkActivityObserver;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.client.service.response.GarvoTiaResponse;
import com.garvotia.android.client.service.response.NoContentResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.StringUtils;

/**abstract transmitter utilizing HttpClientAndroidLib to perform request and provide hooks for result processing
 *
 * @param <RESPONSE>
 */
public abstract class AbstractHttpClientRequestTransmitter<RESPONSE extends GarvoTiaResponse> implements RequestTransmitter {

    private static final Logger log = Logger.getLogger("garvotia.tools.HTC.ReqTXmit");

    final HttpClient httpClient;
    final String requestUrl;
    final RequestMethod requestMethod;
    final String payload;
    final Map<String, String> headers;
    final ResponseHandler<RESPONSE> responseHandler;
    final GarvoTiaResponseComposer<RESPONSE> responseComposer;
    final NetworkActivityObserver networkActivityObserver;

    /**
     * Created once, so any attributes HttpClient stores in it during execution carry over when the
     * same instance runs execute again.
     */
    final HttpContext httpContext;

    public AbstractHttpClientRequestTransmitter(HttpClient httpClient,
                                              String requestUrl,
                                              RequestMethod requestMethod,
                                              String payload,
                                              Map<String, String> headers,
                                              GarvoTiaResponseComposer<RESPONSE> responseComposer,
                                              ResponseHandler<RESPONSE> responseHandler,
                                              NetworkActivityObserver networkActivityObserver) {
        this.httpClient = httpClient;
        this.requestUrl = requestUrl;
        this.requestMethod = requestMethod;
        this.payload = payload;
        this.headers = headers;
        this.responseHandler = responseHandler;
        this.responseComposer = responseComposer;
        this.networkActivityObserver = networkActivityObserver;
        this.httpContext = new BasicHttpContext();
    }

    @Override
    public void execute() {

        try {
            // activityEnd sits in finally, so it follows activityStart even when a hook or
            // observer call throws. successfulRequest fires only when performRequest returns true,
            // and thrown exceptions go to handleClientParsingException.
            networkActivityObserver.activityStart();
            boolean successfulRequest = performRequest();
            if (successfulRequest) {
                networkActivityObserver.successfulRequest();
            }
        } catch (Exception e) {
            /**
             * catching here, as ResponseComposer may throw unanticipated exceptions depending on implementation
             */
            handleClientParsingException(e);
        } finally {
            networkActivityObserver.activityEnd();
        }

    }

    /**
     * Returns false for 502, 503, 504, any other unlisted code and any caught exception. Codes
     * 200, 204, 401 and 403 keep result true, so execute reports successfulRequest for those.
     */
    private boolean performRequest() {

        log.info("Req start: " + requestUrl);

        boolean result = true;
        // using for duration tracking
        long startTime = System.currentTimeMillis();

        // status code
        int httpStatusCode = 0;

        // Declared outside the try so the catch blocks can abort it. It is still null when URI
        // parsing fails: for example, a requestUrl containing a space throws URISyntaxException,
        // which reaches the generic catch without an abort.
        HttpUriRequest httpRequest = null;

        try {

            URI requestUri = new URI(requestUrl);

            // setting request method and payload
            switch (requestMethod) {
                case GET:
                    httpRequest = new HttpGet(requestUri);
                    break;
                case DELETE:
                    httpRequest = new HttpDelete(requestUri);
                    break;
                case POST:
                    // POST and PUT attach the payload as a UTF-8 StringEntity only when it has
                    // non-whitespace text; a null, empty or blank payload sends no body.
                    HttpPost httpPostRequest = new HttpPost(requestUri);
                    if (!StringUtils.isBlank(payload)) {
                        httpPostRequest.setEntity(new StringEntity(payload, "UTF-8"));
                    }
                    httpRequest = httpPostRequest;
                    break;
                case PUT:
                    HttpPut httpPutRequest = new HttpPut(requestUri);
                    if (!StringUtils.isBlank(payload)) {
                        httpPutRequest.setEntity(new StringEntity(payload, "UTF-8"));
                    }
                    httpRequest = httpPutRequest;
                    break;
            }

            // setting headers, if needed
            if (headers != null) {
                // addHeader appends rather than replaces; a null map adds nothing.
                for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                    httpRequest.addHeader(headerEntry.getKey(), headerEntry.getValue());
                }
            }

            HttpResponse httpResponse = httpClient.execute(httpRequest, httpContext);

            HttpEntity entity = null;

            httpStatusCode = httpResponse.getStatusLine().getStatusCode();
            // Only exactly 200 counts as content. A 201 or 404 falls to default, where its body is
            // drained, handleServerException receives the code and result becomes false.
            switch (httpStatusCode) {
                case HttpStatus.SC_OK:
                    entity = httpResponse.getEntity();
                    handleContentResponse(entity, httpStatusCode);
                    break;
                case HttpStatus.SC_NO_CONTENT:
                    handleNoContentResponse(httpStatusCode);
                    break;
                case HttpStatus.SC_UNAUTHORIZED:
                case HttpStatus.SC_FORBIDDEN:
                    // Draining before the hook releases the connection; unauthorized responses
                    // leave result true.
                    entity = httpResponse.getEntity();
                    readError(entity);
                    handleUnauthorizedException(httpStatusCode);
                    break;
                case HttpStatus.SC_BAD_GATEWAY:
                case HttpStatus.SC_SERVICE_UNAVAILABLE:
                case HttpStatus.SC_GATEWAY_TIMEOUT:
                    entity = httpResponse.getEntity();
                    readError(entity);
                    handleCommunicationException(httpStatusCode);
                    result = false;
                    break;
                default:
                    entity = httpResponse.getEntity();
                    readError(entity);
                    handleServerException(httpStatusCode);
                    result = false;
            }

        } catch (IOException ioException) {
            // aborting in case connection happened but not finished
            if (httpRequest != null) {
                // Abort releases whatever connection the request still holds; the hook then gets
                // the exception itself rather than a status code.
                httpRequest.abort();
            }
            handleCommunicationException(ioException);
            result = false;

        } catch (Exception e) {
            // aborting in case connection happened but not finished
            if (httpRequest != null) {
                httpRequest.abort();
            }
            handleClientParsingException(e);
            result = false;
        }
        // Timing spans URI building through the handler callbacks; the logged status stays 0 when
        // no response arrived.
        long requestDuration = System.currentTimeMillis() - startTime;
        log.info("HTTP Rsp: " + httpStatusCode + " | " + requestDuration + "ms");
        return result;
    }

    /**
     * Handling successful response
     *
     * @param entity
     * @param responseCode
     * @throws java.io.IOException
     */
    protected void handleContentResponse(HttpEntity entity, int responseCode) throws IOException {
        // With no handler, the body is only consumed. Otherwise the stream is closed right after
        // processResponse returns, so a composer must finish reading before it returns, and any
        // response it builds cannot read the stream later.
        if (responseHandler != null) {
            InputStream inputStream = decodeResponseStream(entity);
            RESPONSE response = responseComposer.processResponse(responseCode, inputStream);
            inputStream.close();
            responseHandler.responseReceived(response);
        } else {
            // Nobody reads the body, but it is consumed so the pooled connection is released.
            EntityUtils.consume(entity);
        }
    }

    /**
     * This is needed for API's that don't return body in success responses
     *
     * @param responseCode
     */
    protected void handleNoContentResponse(int responseCode) throws IOException {
        if (responseHandler != null) {
            // The raw cast lets a NoContentResponse reach a handler of any RESPONSE type, so
            // handlers must accept it; a handler compiled for a concrete subtype fails with
            // ClassCastException in its bridge method.
            NoContentResponse noContentGarvoTiaResponse = new NoContentResponse();
            noContentGarvoTiaResponse.setResponseCode(responseCode);
            ((ResponseHandler) responseHandler).responseReceived(noContentGarvoTiaResponse);
        }
    }

    /**
     * Consumes and discards an error body so the connection is released; a failure while draining
     * is ignored, since only the status code drives the next hook.
     */
    protected void readError(HttpEntity entity) {
        try {
            EntityUtils.consume(entity);
        } catch (IOException e) {
            // nop
        }
    }

    /**
     * Wraps the content in a GZIPInputStream when the Content-Encoding value contains gzip
     * anywhere, so gzip and x-gzip both match while deflate passes through undecoded.
     * GZIPInputStream reads the gzip header on construction, so a mislabelled body fails here with
     * an IOException.
     */
    InputStream decodeResponseStream(HttpEntity entity) throws IOException {

        // initializing a stream with original content
        InputStream responseStream = entity.getContent();

        // content may be empty
        if(responseStream != null){

            // we care about encoding only if there will be a stream
            Header contentEncoding = entity.getContentEncoding();

            if (contentEncoding != null) {
                String contentEncodingValue = contentEncoding.getValue();
                if(contentEncodingValue != null){
                    if(contentEncodingValue.contains("gzip")){
                        // if gzip is mentioned, switch to gzip stream
                        responseStream = new GZIPInputStream(responseStream);
                    }
                    // for now we are decoding only gzip responses
                }
            }
        }
        return responseStream;
    }

}
