package com.garvotia.android.deliveryhub.activities;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Loopback server for the sign-in calls: /authenticate accepts PIN 1234 (401 otherwise), /pinRequest
 * answers 204. Starting it points the app's client at it and runs the app's AsyncTasks inline, so
 * idling the main looper delivers their results.
 */
final class SignInServer {
    static final String TOKEN = "token-7";

    static HttpServer start(DeliveryHubApplication app) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/authenticate", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            byte[] xml = ("<AuthenticateResp xmlns=\"http://services.garvotia.com/services/deliveryhub/v1\">"
                    + "<DriverAuthenticationToken DriverToken=\"" + TOKEN + "\" DriverId=\"7\"/>"
                    + "<Restaurant Id=\"3\" Name=\"Pizza Place\" Phone=\"3125550000\" Lat=\"41.88\" Lng=\"-87.63\"/>"
                    + "</AuthenticateResp>").getBytes(UTF_8);
            if (body.contains("Pin=\"1234\"")) {
                exchange.sendResponseHeaders(200, xml.length);
                exchange.getResponseBody().write(xml);
            } else {
                exchange.sendResponseHeaders(401, -1);
            }
            exchange.close();
        });
        server.createContext("/pinRequest", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        app.getClient().setServiceUri("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }
}
