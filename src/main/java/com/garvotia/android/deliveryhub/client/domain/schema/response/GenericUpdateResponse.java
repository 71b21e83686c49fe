package com.garvotia.android.deliveryhub.client.domain.schema.response;

import com.garvotia.android.client.service.response.AbstractGarvoTiaResponse;
import com.garvotia.android.deliveryhub.client.domain.schema.CommunicationParameters;
import com.garvotia.android.deliveryhub.client.domain.schema.DataUpdate;

import java.io.Serializable;

/**
 * <p> This is a generic response object that most delivery hub service responses map into. While each response
 * can be a different object, the data mostly contain communication and data update parameters. </p>
 *
 */
public class GenericUpdateResponse extends AbstractGarvoTiaResponse implements Serializable, DeliveryHubResponse {

    /**
     * Both fields stay null until set, and the getters return them unchecked. Because the class is
     * Serializable, non-null values of both types must be serializable or writing this object
     * fails.
     */
    private CommunicationParameters communicationParameters;
    private DataUpdate dataUpdate;

    public CommunicationParameters getCommunicationParameters() {
        return communicationParameters;
    }

    public void setCommunicationParameters(CommunicationParameters communicationParameters) {
        this.communicationParameters = communicationParameters;
    }

    public DataUpdate getDataUpdate() {
        return dataUpdate;
    }

    public void setDataUpdate(DataUpdate dataUpdate) {
        this.dataUpdate = dataUpdate;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("GenericUpdateResponse{");
        sb.append("CommunicationParameters='").append(communicationParameters).append('\'');
        sb.append(", DataUpdate='").append(dataUpdate).append('\'');
        // The trailing ';' is part of the output. Subclasses repeat the same format with their own
        // name.
        sb.append('}').append(';');
        return sb.toString();
    }
}
