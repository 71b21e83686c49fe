/*
 * Pull-parser counterpart for responses without a body: parse never reads the given parser and
 * returns a new NoContentResponse on every call.
 */
package com.garvotia.android.client.xml.parser;

import com.garvotia.android.client.service.response.NoContentResponse;
import com.garvotia.common.xml.XMLParser;
import com.garvotia.common.xml.XMLPullParser;

public class NoContentResponseParser implements XMLParser<NoContentResponse> {

    @Override
    public NoContentResponse parse(XMLPullParser parser) {
        return new NoContentResponse();
    }
}
