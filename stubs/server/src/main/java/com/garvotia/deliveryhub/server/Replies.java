// Stand-in for the DeliveryHub web service, which can't be had: writes the XML replies in the shape
// the app's parsers read. Times are milliseconds since the epoch; absent values are left out.
package com.garvotia.deliveryhub.server;

import com.garvotia.deliveryhub.server.DeliveryHubState.AppVersion;
import com.garvotia.deliveryhub.server.DeliveryHubState.CommunicationParameters;
import com.garvotia.deliveryhub.server.DeliveryHubState.Delivery;
import com.garvotia.deliveryhub.server.DeliveryHubState.Restaurant;
import com.garvotia.deliveryhub.server.DeliveryHubState.View;

final class Replies {

    static final String NAMESPACE = "http://services.garvotia.com/services/deliveryhub/v1";

    private Replies() {}

    /** AuthenticateResp: the issued token with its driver, then the driver's restaurant. */
    static String authenticate(String token, long driverId, Restaurant r) {
        StringBuilder sb = open("AuthenticateResp");
        sb.append("  <DriverAuthenticationToken");
        attr(sb, "DriverToken", token);
        attr(sb, "DriverId", driverId);
        sb.append("/>\n  <Restaurant");
        attr(sb, "Id", r.id());
        attr(sb, "Name", r.name());
        attr(sb, "Phone", r.phone());
        attr(sb, "Lat", r.lat());
        attr(sb, "Lng", r.lng());
        sb.append("/>\n");
        return close(sb, "AuthenticateResp");
    }

    /**
     * A generic update reply (DriverDeliveriesResp, DeliveryUpdateResp, LocationUpdateResp,
     * DinnerCommunicationResp, DeviceInfoResp): the communication parameters and a full list of
     * what the driver sees, going from the client's change id to the server's. An upgrade, when
     * given, is added for DeviceInfoResp.
     */
    static String update(String root, CommunicationParameters p, long refChangeId, View view,
                         AppVersion upgrade) {
        StringBuilder sb = open(root);
        // Integer text with no surrounding white space: the app parses it with Integer.parseInt.
        sb.append("  <CommunicationParameters>\n")
          .append("    <SleepTime>").append(p.sleepTime()).append("</SleepTime>\n")
          .append("    <AcquireTime>").append(p.acquireTime()).append("</AcquireTime>\n")
          .append("    <MaxError>").append(p.maxError()).append("</MaxError>\n")
          .append("  </CommunicationParameters>\n");
        sb.append("  <DataUpdate");
        attr(sb, "ChangeId", view.changeId());
        attr(sb, "RefChangeId", refChangeId);
        sb.append(">\n    <DeliveryUpdateList UpdateType=\"full\">\n");
        for (Delivery d : view.deliveries()) {
            delivery(sb, d);
        }
        sb.append("    </DeliveryUpdateList>\n  </DataUpdate>\n");
        if (upgrade != null) {
            sb.append("  <UpgradeAvailable");
            attr(sb, "Required", upgrade.required());
            sb.append('>').append(escape(upgrade.notice())).append("</UpgradeAvailable>\n");
        }
        return close(sb, root);
    }

    static String error(String message) {
        StringBuilder sb = open("ErrorRsp");
        sb.append("  <Message>").append(escape(message)).append("</Message>\n");
        return close(sb, "ErrorRsp");
    }

    private static void delivery(StringBuilder sb, Delivery d) {
        sb.append("      <Delivery");
        attr(sb, "DeliveryId", d.id());
        attr(sb, "OrderId", d.orderId());
        attr(sb, "Status", d.status());
        attr(sb, "DriverId", d.driverId());
        attr(sb, "DinerName", d.dinerName());
        attr(sb, "Phone", d.phone());
        attr(sb, "Address", d.address());
        attr(sb, "CrossStreet", d.crossStreet());
        attr(sb, "Latitude", d.latitude());
        attr(sb, "Longitude", d.longitude());
        attr(sb, "Total", d.total());
        attr(sb, "Note", d.note());
        attr(sb, "Cash", d.cash());
        attr(sb, "CashTip", d.cashTip());
        attr(sb, "Green", d.green());
        attr(sb, "OrderDateTime", d.orderTime());
        attr(sb, "CreateDateTime", d.createTime());
        attr(sb, "DeliveryEstimateDateTime", d.estimateTime());
        attr(sb, "OutForDeliveryDateTime", d.outForDeliveryTime());
        attr(sb, "EndDateTime", d.endTime());
        sb.append("/>\n");
    }

    private static StringBuilder open(String root) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<")
                .append(root).append(" xmlns=\"").append(NAMESPACE).append("\">\n");
    }

    private static String close(StringBuilder sb, String root) {
        return sb.append("</").append(root).append(">\n").toString();
    }

    /** Writes name="value"; a null or empty value is left out, as the app reads blank as absent. */
    private static void attr(StringBuilder sb, String name, Object value) {
        if (value != null && !value.toString().isEmpty()) {
            sb.append(' ').append(name).append("=\"").append(escape(value.toString())).append('"');
        }
    }

    static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> out.append("&amp;");
                case '<' -> out.append("&lt;");
                case '>' -> out.append("&gt;");
                case '"' -> out.append("&quot;");
                case '\'' -> out.append("&apos;");
                default -> out.append(c);
            }
        }
        return out.toString();
    }
}
