/*
 * Collects one batch of delivery changes. A change id and a reference change id are fixed at
 * construction. Three lists, filled through the add methods, hold simple updates, deletions and
 * full updates. A wipe flag, false by default, marks whether existing delivery records should be
 * cleared. The getters return the live lists, so callers can also modify them directly.
 */
package com.garvotia.android.deliveryhub.client.domain.schema;

import java.util.ArrayList;
import java.util.List;

public class DataUpdate {
    private boolean wipeExistingDeliveryRecords;
    private long changeId;
    private long refChangeId;
    private List<SimpleDelivery> simpleUpdates;
    private List<SimpleDelivery> deletes;
    private List<Delivery> fullUpdates;

    /**
     * Starts with three empty lists, so the getters never return null and toString can call
     * isEmpty without a null check.
     */
    public DataUpdate(long changeId, long refChangeId) {
        this.changeId = changeId;
        this.refChangeId = refChangeId;
        this.simpleUpdates = new ArrayList<SimpleDelivery>();
        this.deletes = new ArrayList<SimpleDelivery>();
        this.fullUpdates = new ArrayList<Delivery>();
        wipeExistingDeliveryRecords = false;
    }

    public void addSimpleUpdate(SimpleDelivery delivery) {
        simpleUpdates.add(delivery);
    }

    public void addDeleted(SimpleDelivery delivery) {
        deletes.add(delivery);
    }

    public void addFullUpdate(Delivery delivery) {
        fullUpdates.add(delivery);
    }

    public boolean isWipeExistingDeliveryRecords() {
        return wipeExistingDeliveryRecords;
    }

    public void setWipeExistingDeliveryRecords(boolean wipeExistingDeliveryRecords) {
        this.wipeExistingDeliveryRecords = wipeExistingDeliveryRecords;
    }

    public long getChangeId() {
        return changeId;
    }

    public long getRefChangeId() {
        return refChangeId;
    }

    public List<SimpleDelivery> getSimpleUpdates() {
        return simpleUpdates;
    }

    public List<SimpleDelivery> getDeletes() {
        return deletes;
    }

    public List<Delivery> getFullUpdates() {
        return fullUpdates;
    }

    /**
     * Empty lists and the wipe flag are left out; example: new DataUpdate(7, 5) with no entries
     * prints DataUpdate{ChangeId=7 RefChangeId=5}.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("DataUpdate{");
        sb.append("ChangeId=" + changeId);
        sb.append(" RefChangeId=" + refChangeId);
        if (!simpleUpdates.isEmpty()) {
            sb.append(" SimpleUpdates: " + simpleUpdates);
        }
        if (!deletes.isEmpty()) {
            sb.append(" Deleted: " + deletes);
        }
        if (!fullUpdates.isEmpty()) {
            sb.append(" FullUpdates: " + fullUpdates);
        }
        sb.append("}");
        return sb.toString();
    }
}
