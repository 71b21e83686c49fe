/*
 * Tests the delivery store kept by the application. Rows saved through DeliveryDao are read back
 * through its per-driver and per-status queries, then updated, replaced, deleted and pruned by
 * order age. The ids helper turns a query result into space-separated ids, so one string shows
 * both membership and order.
 */
package com.garvotia.android.deliveryhub.localstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeliveryDaoTest {
    /**
     * Taken once per test instance, so the estimate and order times in a test all share the same
     * base.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Joins ids with spaces and trims the trailing one; an empty list gives "".
     */
    private static String ids(List<Delivery> deliveries) {
        StringBuilder sb = new StringBuilder();
        for (Delivery d : deliveries) {
            sb.append(d.getId()).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * A null Long becomes a null Date, so rows can be stored without an estimate or order time;
     * fields not set here keep Delivery's defaults.
     */
    private static Delivery delivery(long id, String status, Long driverId, Long estimate, Long ordered) {
        Delivery d = new Delivery();
        d.setId(id);
        d.setStatus(status);
        d.setDriverId(driverId);
        d.setDeliveryEstimate(estimate == null ? null : new Date(estimate));
        d.setOrderDateTime(ordered == null ? null : new Date(ordered));
        return d;
    }

    private DeliveryDao dao() {
        return ((DeliveryHubApplication) RuntimeEnvironment.getApplication()).getDeliveryDao();
    }

    @Test
    public void queriesSelectByDriverAndStatusInEstimateOrder() {
        DeliveryDao dao = dao();
        dao.save(delivery(1, "OutForDelivery", 7L, 3000L, null));
        dao.save(delivery(2, "OutForDelivery", 7L, 1000L, null));
        dao.save(delivery(3, "OutForDelivery", 8L, 2000L, null));
        dao.save(delivery(4, "Delivered", 7L, 5000L, null));
        dao.save(delivery(5, "Undeliverable", 7L, 4000L, null));
        dao.save(delivery(6, "Delivered", 8L, 4500L, null));
        dao.save(delivery(7, "Assigned", 7L, 6000L, null));
        dao.save(delivery(8, "Unassigned", null, 7000L, null));
        dao.save(delivery(9, "Unassigned", 8L, 500L, null));

        // Driver 7's OutForDelivery rows are ids 1 (estimate 3000) and 2 (estimate 1000), so
        // ascending estimate order gives "2 1". History takes Undeliverable id 5 (4000) before
        // Delivered id 4 (5000). Unassigned lists id 9 (500) before id 8 (7000) even though id 9
        // has a driver, so status alone selects those rows.
        assertEquals("2 1", ids(dao.retrieveOnTheWayDeliveries(7L)));
        assertEquals("5 4", ids(dao.retrieveDeliveryHistory(7L)));
        assertEquals("7", ids(dao.retrieveAssignedDeliveries(7L)));
        assertEquals("9 8", ids(dao.retrieveUnassignedDeliveries()));

        // update(id, driverId, status) moves delivery 1 to driver 8 as Delivered. It leaves driver
        // 7's on-the-way list and comes ahead of id 6 in driver 8's history, because 3000 is less
        // than 4500.
        dao.update(1, 8L, "Delivered");
        dao.save(delivery(2, "Assigned", 7L, 1000L, null)); // save replaces the row with the same id
        assertEquals("", ids(dao.retrieveOnTheWayDeliveries(7L)));
        assertEquals("2 7", ids(dao.retrieveAssignedDeliveries(7L)));
        assertEquals("1 6", ids(dao.retrieveDeliveryHistory(8L)));
        dao.delete(9);
        assertEquals("8", ids(dao.retrieveUnassignedDeliveries()));
        dao.deleteAll();
        assertTrue(dao.retrieveAll().isEmpty());
    }

    @Test
    public void savedFieldsReadBackAndPruneDropsOnlyOrdersOlderThan12Hours() {
        DeliveryDao dao = dao();
        // This row was ordered 13 hours ago, so the prune removes it. Id 2, at 11 hours, is kept,
        // and id 3, with no order time, is kept as well.
        Delivery full = delivery(1, "Assigned", null, now, now - 13 * 3600_000L);
        full.setOrderId(900L);
        full.setDinerName("Ann");
        full.setLat(40.5);
        full.setLng(-73.25);
        full.setCash(true);
        full.setGreen(true);
        dao.save(full);
        dao.save(delivery(2, "Assigned", 7L, 1L, now - 11 * 3600_000L));
        dao.save(delivery(3, "Assigned", 7L, 2L, null));

        Delivery back = dao.getDelivery(1L);
        assertEquals("Delivery{Id=1 Status=Assigned DriverId=null DinerName=Ann}", back.toString());
        assertEquals(900L, (long) back.getOrderId());
        assertEquals(40.5, back.getLat(), 0);
        assertEquals(-73.25, back.getLng(), 0);
        // The estimate comes back with millisecond precision.
        assertEquals(now, back.getDeliveryEstimate().getTime());
        assertNull(back.getCreateDateTime());
        assertTrue(back.isCash() && back.isGreen());
        // CashTip was never set, so it reads back false.
        assertFalse(back.isCashTip());

        dao.deleteDeliveriesMoreThan12HoursOld();
        assertEquals("2 3", ids(dao.retrieveAll()));
    }
}
