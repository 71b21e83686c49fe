// Stand-in for the DeliveryHub web service, which can't be had: the service's state and the rules
// that change it. Every method is synchronized, so the HTTP threads see one consistent state.
package com.garvotia.deliveryhub.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DeliveryHubState {

    /** The delivery statuses the app uses. */
    public static final List<String> STATUSES =
            List.of("Unassigned", "Assigned", "OutForDelivery", "Delivered", "Undeliverable");

    public record Restaurant(long id, String name, String phone, String lat, String lng) {}

    public record Driver(long id, String phone, String pin) {}

    /** Seconds between pings, seconds to wait for a fix, worst accepted accuracy in meters. */
    public record CommunicationParameters(int sleepTime, int acquireTime, int maxError) {}

    public record AppVersion(String newest, boolean required, String notice) {}

    /** Times are milliseconds since the epoch, null when unset. */
    public record Delivery(long id, long orderId, String status, Long driverId, String dinerName,
                           String phone, String address, String crossStreet, double latitude,
                           double longitude, String total, String note, boolean cash,
                           boolean cashTip, boolean green, Long orderTime, Long createTime,
                           Long estimateTime, Long outForDeliveryTime, Long endTime) {
        Delivery with(String newStatus, Long newDriver, Long newOut, Long newEnd) {
            return new Delivery(id, orderId, newStatus, newDriver, dinerName, phone, address,
                    crossStreet, latitude, longitude, total, note, cash, cashTip, green, orderTime,
                    createTime, estimateTime, newOut, newEnd);
        }
    }

    /** Speed, course and secondsWaited are null when the app left them out. */
    public record Location(long driverId, double lat, double lng, double accuracy, Double speed,
                           Double course, Integer secondsWaited, long receivedAt) {}

    public record DinerMessage(long deliveryId, long driverId, String msgType,
                               boolean sentByDriver, long receivedAt) {}

    public record DeviceInfo(long driverId, String phoneType, String appVersion,
                             String deviceToken, long receivedAt) {}

    /** A token this server issued and the driver it stands for. */
    public record Session(String token, long driverId) {}

    /** What one driver sees, taken under the lock together with the change id it belongs to. */
    public record View(long changeId, List<Delivery> deliveries) {}

    private final long startTime;
    private final Restaurant restaurant;
    private final List<Driver> drivers = new ArrayList<>();
    private final CommunicationParameters parameters;
    private final AppVersion appVersion;
    private final Map<Long, Delivery> deliveries = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, Location> locations = new HashMap<>();
    private final List<DinerMessage> messages = new ArrayList<>();
    private final Map<Long, DeviceInfo> devices = new HashMap<>();
    private final List<String> pinRequests = new ArrayList<>();
    private long changeId = 1;

    /** Reads the data file; its *Minutes attributes count from startTime. */
    public DeliveryHubState(InputStream data, long startTime) throws IOException {
        this.startTime = startTime;
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(data).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Unreadable DeliveryHub data file: " + e.getMessage(), e);
        }
        Element r = only(root, "Restaurant");
        restaurant = new Restaurant(Long.parseLong(r.getAttribute("Id")), r.getAttribute("Name"),
                r.getAttribute("Phone"), r.getAttribute("Lat"), r.getAttribute("Lng"));
        for (Element d : all(root, "Driver")) {
            drivers.add(new Driver(Long.parseLong(d.getAttribute("Id")),
                    normalizePhone(d.getAttribute("Phone")), d.getAttribute("Pin")));
        }
        Element c = only(root, "CommunicationParameters");
        parameters = new CommunicationParameters(Integer.parseInt(c.getAttribute("SleepTime")),
                Integer.parseInt(c.getAttribute("AcquireTime")),
                Integer.parseInt(c.getAttribute("MaxError")));
        Element v = only(root, "AppVersion");
        appVersion = new AppVersion(v.getAttribute("Newest"),
                "true".equals(v.getAttribute("Required")), v.getTextContent().trim());
        for (Element d : all(root, "Delivery")) {
            String status = d.getAttribute("Status");
            if (!STATUSES.contains(status)) {
                throw new IOException("Unknown status " + status + " in data file");
            }
            Delivery delivery = new Delivery(Long.parseLong(d.getAttribute("DeliveryId")),
                    Long.parseLong(d.getAttribute("OrderId")), status, optLong(d, "DriverId"),
                    d.getAttribute("DinerName"), d.getAttribute("Phone"), d.getAttribute("Address"),
                    d.getAttribute("CrossStreet"), Double.parseDouble(d.getAttribute("Latitude")),
                    Double.parseDouble(d.getAttribute("Longitude")), d.getAttribute("Total"),
                    d.getAttribute("Note"), "true".equals(d.getAttribute("Cash")),
                    "true".equals(d.getAttribute("CashTip")), "true".equals(d.getAttribute("Green")),
                    time(d, "OrderMinutes"), time(d, "CreateMinutes"), time(d, "EstimateMinutes"),
                    time(d, "OutForDeliveryMinutes"), time(d, "EndMinutes"));
            deliveries.put(delivery.id(), delivery);
        }
    }

    // ---- requests ----

    /** Issues a new token for a known phone and PIN; empty otherwise. */
    public synchronized Optional<Session> authenticate(String phone, String pin) {
        String wanted = normalizePhone(phone);
        for (Driver d : drivers) {
            if (d.phone().equals(wanted) && d.pin().equals(pin)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, d.id());
                return Optional.of(new Session(token, d.id()));
            }
        }
        return Optional.empty();
    }

    /** Records a PIN request; false for a phone no driver has. */
    public synchronized boolean requestPin(String phone) {
        String wanted = normalizePhone(phone);
        if (drivers.stream().noneMatch(d -> d.phone().equals(wanted))) {
            return false;
        }
        pinRequests.add(wanted);
        return true;
    }

    /** The driver a token was issued to, or null for a token this server never issued. */
    public synchronized Long driverForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The restaurant's unassigned deliveries and the driver's own, with the current change id. */
    public synchronized View viewFor(long driverId) {
        List<Delivery> seen = new ArrayList<>();
        for (Delivery d : deliveries.values()) {
            if (d.driverId() == null || d.driverId() == driverId) {
                seen.add(d);
            }
        }
        return new View(changeId, seen);
    }

    /**
     * Applies a status the driver chose. False when the delivery is unknown or belongs to another
     * driver. Unassigned drops the driver and the times it stamped; any other status makes the
     * delivery this driver's. OutForDelivery stamps the out time, Delivered and Undeliverable the
     * end time.
     */
    public synchronized boolean updateDelivery(long driverId, long deliveryId, String status) {
        Delivery d = deliveries.get(deliveryId);
        if (d == null || (d.driverId() != null && d.driverId() != driverId)) {
            return false;
        }
        if (!STATUSES.contains(status)) {
            throw new IllegalArgumentException("Unknown status " + status);
        }
        long now = System.currentTimeMillis();
        Delivery updated = switch (status) {
            case "Unassigned" -> d.with(status, null, null, null);
            case "Assigned" -> d.with(status, driverId, null, null);
            case "OutForDelivery" -> d.with(status, driverId, now, null);
            default -> d.with(status, driverId, d.outForDeliveryTime(), now);
        };
        deliveries.put(deliveryId, updated);
        changeId++;
        return true;
    }

    public synchronized void recordLocation(Location location) {
        locations.put(location.driverId(), location);
    }

    /** False when the delivery is unknown or belongs to another driver. */
    public synchronized boolean recordMessage(DinerMessage message, long senderId) {
        Delivery d = deliveries.get(message.deliveryId());
        if (d == null || (d.driverId() != null && d.driverId() != senderId)) {
            return false;
        }
        messages.add(message);
        return true;
    }

    /** Records the device and returns the upgrade to offer, or null when its version is current. */
    public synchronized AppVersion recordDevice(DeviceInfo device) {
        devices.put(device.driverId(), device);
        return compareVersions(device.appVersion(), appVersion.newest()) < 0 ? appVersion : null;
    }

    // ---- read accessors ----

    public long getStartTime() { return startTime; }
    public Restaurant getRestaurant() { return restaurant; }
    public CommunicationParameters getCommunicationParameters() { return parameters; }
    public AppVersion getAppVersion() { return appVersion; }
    public synchronized List<Driver> getDrivers() { return List.copyOf(drivers); }
    public synchronized long getChangeId() { return changeId; }
    public synchronized List<Delivery> getDeliveries() { return List.copyOf(deliveries.values()); }
    public synchronized Optional<Delivery> getDelivery(long id) { return Optional.ofNullable(deliveries.get(id)); }
    public synchronized Optional<Location> getLastLocation(long driverId) { return Optional.ofNullable(locations.get(driverId)); }
    public synchronized Optional<DeviceInfo> getDeviceInfo(long driverId) { return Optional.ofNullable(devices.get(driverId)); }
    public synchronized List<String> getPinRequests() { return List.copyOf(pinRequests); }

    public synchronized List<DinerMessage> getMessages(long deliveryId) {
        return messages.stream().filter(m -> m.deliveryId() == deliveryId).toList();
    }

    // ---- helpers ----

    /** Compares dotted versions number by number: "1.10" is newer than "1.9", "1" equals "1.0". */
    public static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.trim().split("\\.");
        String[] y = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Long.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** Keeps the digits, and drops the country code 1 of an 11-digit number. */
    static String normalizePhone(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        return digits.length() == 11 && digits.startsWith("1") ? digits.substring(1) : digits;
    }

    private Long time(Element e, String name) {
        Long minutes = optLong(e, name);
        return minutes == null ? null : startTime + minutes * 60_000L;
    }

    private static Long optLong(Element e, String name) {
        String value = e.getAttribute(name).trim();
        return value.isEmpty() ? null : Long.valueOf(value);
    }

    private static List<Element> all(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    private static Element only(Element parent, String name) throws IOException {
        List<Element> found = all(parent, name);
        if (found.size() != 1) {
            throw new IOException("Data file needs exactly one " + name + ", has " + found.size());
        }
        return found.get(0);
    }
}
