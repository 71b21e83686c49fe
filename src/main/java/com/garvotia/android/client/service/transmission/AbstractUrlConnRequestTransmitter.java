/*
 * Sends one HTTP request with HttpURLConnection and routes the outcome to the RequestTransmitter
 * hooks, in the same way as the HttpClient-based transmitter. execute wraps performRequest in
 * NetworkActivityObserver start and end calls. performRequest opens a fresh connection on each run
 * with fixed timeouts, sets headers and method, and streams any payload. It then dispatches on the
 * status code to the content, no-content, unauthorized, communication or server path. Once opened,
 * the connection is disconnected in finally, so response streams are usable only inside the
 * handler calls.
 */
package com.garvotia.android.client.service.transmission;

import com.garvotia.android.client.service.RequestMethod;
import com.garvotia.android.client.service.composers.GarvoTiaResponseComposer;
import com.garvotia.android.client.service.handlers.NetworkActivityObserver;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.client.service.response.GarvoTiaResponse;
import com.garvotia.android.client.service.response.NoContentResponse;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractUrlConnRequestTransmitter<RESPONSE extends GarvoTiaResponse> implements RequestTransmitter {

    private static final Logger log = Logger.getLogger("garvotia.tools.ReqTXmit");

    /**
     * Both timeouts are in milliseconds: 10 seconds to connect and 10 seconds of silence between
     * reads. Neither limits the whole request.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 10000;

    final String requestUrl;
    final RequestMethod requestMethod;
    final String payload;
    final Map<String, String> headers;
    final ResponseHandler<RESPONSE> responseHandler;
    final GarvoTiaResponseComposer<RESPONSE> responseComposer;
    final NetworkActivityObserver networkActivityObserver;

    public AbstractUrlConnRequestTransmitter(String requestUrl,
                                              RequestMethod requestMethod,
                                              String payload,
                                              Map<String, String> headers,
                                              GarvoTiaResponseComposer<RESPONSE> responseComposer,
                                              ResponseHandler<RESPONSE> responseHandler,
                                              NetworkActivityObserver networkActivityObserver) {
        this.requestUrl = requestUrl;
        this.requestMethod = requestMethod;
        this.payload = payload;
        this.headers = headers;
        this.responseHandler = responseHandler;
        this.responseComposer = responseComposer;
        this.networkActivityObserver = networkActivityObserver;
    }

    @Override
    public void execute() {

        try {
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

    private boolean performRequest() {

        log.info("Req start: " + requestUrl);

        boolean result = true;
        // using for duration tracking
        long startTime = System.currentTimeMillis();

        // status code
        int httpStatusCode = 0;

        HttpURLConnection httpUrlConn = null;

        try {
            URL url = new URL(requestUrl);
            // openConnection does not contact the server; the request goes out later, at
            // getOutputStream or getResponseCode. A non-HTTP scheme makes the cast throw
            // ClassCastException, which the generic catch reports as a client parsing error.
            httpUrlConn = (HttpURLConnection) url.openConnection();
            httpUrlConn.setConnectTimeout(CONNECT_TIMEOUT);
            httpUrlConn.setReadTimeout(READ_TIMEOUT);

            if (headers != null) {
                for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                    httpUrlConn.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
                }
            }

            // The enum names match the method strings HttpURLConnection accepts, so GET, POST, PUT
            // and DELETE pass through unchanged.
            httpUrlConn.setRequestMethod(requestMethod.name());

            if (!StringUtils.isBlank(payload)) {

                // A chunk length of 0 selects the default chunk size, so the body streams without
                // a Content-Length. PrintWriter encodes with the platform default charset, and
                // closing it also closes the connection's output stream.
                httpUrlConn.setDoOutput(true);
                httpUrlConn.setChunkedStreamingMode(0);

                BufferedOutputStream bos = new BufferedOutputStream(httpUrlConn.getOutputStream());
                PrintWriter ps = new PrintWriter(bos);
                ps.write(payload);
                ps.flush();
                ps.close();
            }

            // getResponseCode sends the request if it has not gone out yet and blocks until the
            // status line arrives. As in the HttpClient transmitter, only 200 is content, and 401
            // and 403 keep result true.
            httpStatusCode = httpUrlConn.getResponseCode();
            switch (httpStatusCode) {
                case HttpURLConnection.HTTP_OK:
                    // The stream is passed undecoded and is released only through disconnect in
                    // finally.
                    handleContentResponse(httpUrlConn.getInputStream(), httpStatusCode);
                    break;
                case HttpURLConnection.HTTP_NO_CONTENT:
                    handleNoContentResponse(httpStatusCode);
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_FORBIDDEN:
                    readError(httpUrlConn);
                    handleUnauthorizedException(httpStatusCode);
                    break;
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                case HttpURLConnection.HTTP_UNAVAILABLE:
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    // Gateway codes go straight to the hook without reading the error stream.
                    handleCommunicationException(httpStatusCode);
                    result = false;
                    break;
                default:
                    readError(httpUrlConn);
                    handleServerException(httpStatusCode);
                    result = false;
            }
        } catch (IOException ioException) {
            // connection may not have been opened (e.g. malformed url)
            if (httpUrlConn != null) {
                try{
                    // Re-reads the code so a status already received is still reported. For
                    // example, an IOException while parsing a 200 body reports 200 to the
                    // communication hook. If this call also fails, the code keeps its prior value,
                    // which is 0 when nothing was received.
                    httpStatusCode = httpUrlConn.getResponseCode();
                } catch(IOException e){}
            }
            // A 401 found this way goes to the unauthorized hook; every other case, including 0,
            // is passed as a code rather than as the exception.
            if(httpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED){
                handleUnauthorizedException(httpStatusCode);
            } else {
                handleCommunicationException(httpStatusCode);
            }
            result = false;
        } catch (Exception e) {
            // Non-IO failures end here, such as a null requestMethod failing at name() or the
            // ClassCastException from the cast above.
            handleClientParsingException(e);
            result = false;
        } finally {
            if (httpUrlConn != null) {
                httpUrlConn.disconnect();
            }
        }
        long requestDuration = System.currentTimeMillis() - startTime;
        log.info("HTTP Rsp: " + httpStatusCode + " | " + requestDuration + "ms");
        return result;
    }

    /**
     * Handling successful response
     *
     * @param inputStream
     * @param responseCode
     * @throws java.io.IOException
     */
    protected void handleContentResponse(InputStream inputStream, int responseCode) throws IOException {
        // Without a handler the body is never read; with one, the composer reads the stream while
        // the connection is still open.
        if (responseHandler != null) {
            RESPONSE response = responseComposer.processResponse(responseCode, inputStream);
            responseHandler.responseReceived(response);
        }
    }

    /**
     * This is needed for API's that don't return body in success responses
     *
     * @param responseCode
     */
    protected void handleNoContentResponse(int responseCode) throws IOException {
        // The raw cast delivers a NoContentResponse whatever RESPONSE is, so handlers must accept
        // it.
        if (responseHandler != null) {
            NoContentResponse noContentGarvoTiaResponse = new NoContentResponse();
            noContentGarvoTiaResponse.setResponseCode(responseCode);
            ((ResponseHandler) responseHandler).responseReceived(noContentGarvoTiaResponse);
        }
    }

    /**
     * getErrorStream returns null when there is no error body; otherwise every byte is read and
     * discarded, and read errors are ignored.
     */
    protected void readError(HttpURLConnection httpURLConnection) {
        try {
            InputStream is = httpURLConnection.getErrorStream();
            if (is != null) {
                while (is.read() > -1) {
                    // nop
                }
            }
        } catch (IOException e) {
        }
    }

}
