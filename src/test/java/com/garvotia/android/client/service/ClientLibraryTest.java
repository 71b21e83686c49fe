/*
 * Exercises the client transport and parsing layers against a local HTTP server. The send helper
 * drives one URL-connection transmitter per call. It flattens every callback fired (observer
 * start, end and success, each failure handler, and the composed or empty response) into one
 * space-joined string, so each test states a whole outcome as one expected line. A second test
 * checks that the HttpClient-based transmitter hands a pooled connection back when nothing reads
 * the reply. A third walks a pull parser through one document inside a composer.
 */
package com.garvotia.android.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvotia.android.client.service.composers.GarvoTiaPullResponseComposer;
import com.garvotia.android.client.service.handlers.NetworkActivityObserver;
import com.garvotia.android.client.service.response.ErrorResponse;
import com.garvotia.android.client.service.response.GarvoTiaResponse;
import com.garvotia.android.client.service.transmission.AbstractUrlConnRequestTransmitter;
import com.garvotia.android.deliveryhub.LoopbackServer;
import com.garvotia.android.deliveryhub.client.service.DeliveryHubRequestTransmitter;
import com.garvotia.common.xml.XMLPullParser;

import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.PoolingClientConnectionManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientLibraryTest {
    /**
     * Shared by the observer, the handlers and the result callback; cleared at the start of every
     * send so each return holds only that call's events.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * Reports itself as never active and logs the three notifications, so the order of start, ok
     * and end shows where success is signalled within the bracket.
     */
    private final NetworkActivityObserver observer = new NetworkActivityObserver() {
        public boolean isActive() { return false; }
        public void activityStart() { log.add("start"); }
        public void activityEnd() { log.add("end"); }
        public void successfulRequest() { log.add("ok"); }
    };

    /**
     * Returns the joined log of one synchronous execute, for example "start content:200:pong ok
     * end" for a 200 reply with body pong.
     */
    private String send(String url, RequestMethod method, String payload) {
        log.clear();
        // The composer lambda turns any body it is given into an ErrorResponse whose message is
        // the code, a colon and the whole body; the result callback uses the class to tell such a
        // response from one built without the composer.
        new AbstractUrlConnRequestTransmitter<GarvoTiaResponse>(url, method, payload, Collections.singletonMap("driver-token", "tok"),
                (code, in) -> {
                    ErrorResponse r = new ErrorResponse();
                    // The \A delimiter makes next() return the whole stream as one token, so the
                    // message carries the complete body.
                    r.setErrorMessage(code + ":" + new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    return r;
                },
                r -> log.add(r instanceof ErrorResponse ? "content:" + ((ErrorResponse) r).getErrorMessage() : "empty:" + r.getResponseCode()),
                observer) {
            // Each failure path logs a distinct prefix plus the status or exception, so the
            // expected strings show which overload the transmitter picked.
            public void handleClientParsingException(Exception e) { log.add("parsing:" + e); }
            public void handleServerException(int code) { log.add("server:" + code); }
            public void handleCommunicationException(int code) { log.add("communication:" + code); }
            public void handleCommunicationException(Exception e) { log.add("communication:" + e); }
            public void handleUnauthorizedException(int code) { log.add("unauthorized:" + code); }
        }.execute();
        return String.join(" ", log);
    }

    /**
     * One live server serves every status in turn; the last call runs after it closes, to reach
     * the connection-failure path.
     */
    @Test
    public void urlConnTransmitterSendsAndMapsEachOutcome() throws Exception {
        String url;
        try (LoopbackServer server = new LoopbackServer()) {
            url = server.url() + "/driver/device";
            server.answer(200, "pong");
            // A 200 reply goes through the composer and then the observer's success, and end
            // always closes the bracket.
            assertEquals("start content:200:pong ok end", send(url, RequestMethod.POST, "<Ping/>"));
            // The server records the POST body and the extra header as sent, confirming that the
            // header map reaches the request.
            assertEquals("POST /driver/device <Ping/> tok", server.last().method + " " + server.last().path + " "
                    + server.last().body + " " + server.last().headers.getFirst("driver-token"));
            server.answer(204, "");
            // A 204 with no body is reported without the composer, carrying only its code.
            assertEquals("start empty:204 ok end", send(url, RequestMethod.GET, ""));
            assertEquals("GET", server.last().method);
            server.answer(401, "no");
            // 401 goes to the unauthorized handler, yet the observer still logs ok, unlike the 503
            // and 500 cases below.
            assertEquals("start unauthorized:401 ok end", send(url, RequestMethod.POST, "<Ping/>"));
            server.answer(503, "busy");
            // 503 and 500 take different handlers, the int communication overload and the server
            // one; neither logs ok.
            assertEquals("start communication:503 end", send(url, RequestMethod.GET, null));
            server.answer(500, "boom");
            assertEquals("start server:500 end", send(url, RequestMethod.GET, null));
        }
        // With the server stopped the connection fails, and the test expects the int communication
        // overload with code 0 rather than the exception overload.
        assertEquals("start communication:0 end", send(url, RequestMethod.GET, null));
    }

    /**
     * The pool must show zero leased connections after execute, even though the nulls leave the
     * 200 reply with nothing to read its body.
     */
    @Test
    public void httpClientTransmitterReleasesTheConnectionOfAReplyNoHandlerReads() throws Exception {
        PoolingClientConnectionManager pool = new PoolingClientConnectionManager();
        try (LoopbackServer server = new LoopbackServer()) {
            server.answer(200, "pong");
            new DeliveryHubRequestTransmitter<GarvoTiaResponse>(new DefaultHttpClient(pool), server.url(), RequestMethod.GET, null, null, null, null,
                    details -> log.add("error:" + details), observer).execute();
        }
        // No error entry: the unread reply still counts as a success.
        assertEquals("start ok end", String.join(" ", log));
        assertEquals(0, pool.getTotalStats().getLeased());
    }

    /**
     * The parser lambda runs inside processResponse; the composer then stamps the HTTP status onto
     * whatever it returns.
     */
    @Test
    public void pullComposerHandsTheParserTheDocumentAndSetsTheCode() {
        List<String> ended = new ArrayList<>();
        GarvoTiaPullResponseComposer<ErrorResponse> composer = new GarvoTiaPullResponseComposer<>((XMLPullParser xml) -> {
            // The end listener fires when the parser leaves an Error element, which is checked
            // below after seekUntil moves past it.
            xml.registerListener("Error", ended::add);
            ErrorResponse r = new ErrorResponse();
            // The root element name and its attributes are readable before any seek.
            assertEquals("ErrorRsp", xml.getRootElement());
            assertEquals("urn:dh", xml.getAttribute("xmlns"));
            assertFalse(xml.seek("Missing"));
            assertTrue(xml.seek("Error")); // a missed seek leaves the parser on the same element
            // The path is the slash-joined chain from the root to the current element.
            assertEquals("ErrorRsp/Error", xml.getPath());
            // Code="7" read as a long, plus the text Bad pin, gives 7:Bad pin.
            r.setErrorMessage(xml.getAttributeLong("Code") + ":" + xml.getString());
            // seekUntil skips the Other sibling to reach Detail; leaving Error on the way is what
            // puts it in ended.
            assertTrue(xml.seekUntil("Detail"));
            assertEquals("Error", ended.get(0));
            // Retry="1" reads as true.
            assertTrue(xml.getAttributeBoolean("Retry"));
            assertTrue(xml.seek("When"));
            // An empty element yields a null date rather than an exception.
            assertNull(xml.getDate());
            // With no element left, the argumentless seek returns false.
            assertFalse(xml.seek());
            return r;
        });
        ErrorResponse r = composer.processResponse(400, new ByteArrayInputStream(
                "<ErrorRsp xmlns=\"urn:dh\"><Error Code=\"7\">Bad pin</Error><Other/><Detail Retry=\"1\"/><When></When></ErrorRsp>".getBytes(StandardCharsets.UTF_8)));
        // 400 comes from the composer, not the parser lambda, which never sets a code.
        assertEquals(400, r.getResponseCode());
        assertEquals("7:Bad pin", r.getErrorMessage());
    }
}
