/*
 * Base for root sub-parsers; Void parent types mean no enclosing element.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

public abstract class GenericUpdateResponseSubParser<RESPONSE_TYPE>
        extends SubParser<RESPONSE_TYPE, Void, Void>
{

}
