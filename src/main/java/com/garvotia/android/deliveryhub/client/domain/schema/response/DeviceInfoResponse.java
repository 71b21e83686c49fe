/*
 * Adds three update fields to GenericUpdateResponse. Both flags are primitive and default to
 * false, so a reply that omits them reads as no update, and the notice may be null.
 */
package com.garvotia.android.deliveryhub.client.domain.schema.response;

/**
 * The reply to a device info report; besides the generic update it tells whether a newer app
 * version is available, whether it is required, and the notice that goes with it.
 */
public class DeviceInfoResponse extends GenericUpdateResponse {

    private boolean updateAvailable;
    /**
     * Nothing here ties required to available; each flag is read on its own.
     */
    private boolean updateRequired;
    private String updateNotice;

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public boolean isUpdateRequired() {
        return updateRequired;
    }

    public void setUpdateRequired(boolean updateRequired) {
        this.updateRequired = updateRequired;
    }

    public String getUpdateNotice() {
        return updateNotice;
    }

    public void setUpdateNotice(String updateNotice) {
        this.updateNotice = updateNotice;
    }
}
