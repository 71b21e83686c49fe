/*
 * Parses the authentication reply with the inherited object stack instead of sub-parsers. Opening
 * tags push one of three things: a new response, a Restaurant built from attributes, or the token
 * and driver id strings. Closing tags pop those values and copy them onto the response. Both
 * handlers call the superclass first, so its own tracking still runs.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.Restaurant;
import com.garvotia.android.deliveryhub.client.domain.schema.response.AuthenticateResponse;
import com.garvotia.android.deliveryhub.client.xml.DeliveryHubSchema.XMLAuthenticateResponse;
import com.garvotia.android.deliveryhub.client.xml.DeliveryHubSchema.XMLRestaurant;
import com.garvotia.android.deliveryhub.client.xml.DeliveryHubSchema.XMLToken;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AuthenticateXMLParser extends DeliveryHubXMLParser<AuthenticateResponse> {

    @Override
    public void startElement( String uri, String tag, String qName, Attributes attributes ) throws SAXException {

        super.startElement( uri, tag, qName, attributes );

        // The response element must open before the restaurant and token elements, because their
        // end handlers write into the response assigned here.
        if( tag.equals( XMLAuthenticateResponse.AuthenticateResponse_Element ) ) {
            response = new AuthenticateResponse();
            stack.push( response );

        } else if( tag.equals( XMLRestaurant.XMLRestaurant_Element )) {
            stack.push( makeRestaurantFromAttributes( attributes ) );

        } else if( tag.equals( XMLToken.Token_Element ) ) {
            // The token is pushed before the driver id, so the end handler pops them in reverse
            // order.
            stack.push( getAttributeString( attributes, XMLToken.Token_Attribute ) );
            stack.push( getAttributeString( attributes, XMLToken.DriverId_Attribute ) );
        }
    }


    @Override
    public void endElement( String uri, String tag, String qName ) throws SAXException {

        super.endElement( uri, tag, qName );

        if( tag.equals( XMLToken.Token_Element ) ) {
            // The driver id comes off first. With token abc and driver id 42, the first pop gives
            // 42, which becomes the long driver id, and the second gives abc. A non-numeric id
            // throws NumberFormatException.
            Object e = stack.pop();
            response.setDriverId( Long.parseLong( e.toString() ) );
            e = stack.pop();
            response.setToken( e.toString() );

        } else if ( tag.equals( XMLRestaurant.XMLRestaurant_Element ) ) {
            Object e = stack.pop();
            response.setRestaurant( (Restaurant)e);

        } else if ( tag.equals( XMLAuthenticateResponse.AuthenticateResponse_Element ) ) {
            // Pops the response so the stack is back to its earlier depth once the reply closes.
            stack.pop();
        }
    }

    private Restaurant makeRestaurantFromAttributes( Attributes attributes ) {
        Restaurant restaurant = new Restaurant();
        restaurant.setId( getAttributeLong( attributes, XMLRestaurant.RestaurantId_Attribute ) );
        restaurant.setName( getAttributeString( attributes, XMLRestaurant.Name_Attribute ) );
        restaurant.setPhone( getAttributeString( attributes, XMLRestaurant.Phone_Attribute ) );
        restaurant.setLatitude( getAttributeString( attributes, XMLRestaurant.Latitude_Attribute ) );
        restaurant.setLongitude( getAttributeString( attributes, XMLRestaurant.Longitude_Attribute ) );

        return restaurant;
    }
}
