/*
 * Builds a Delivery from the Delivery element's attributes. When the element closes, the delivery
 * is added to the enclosing DataUpdate according to the update type of the surrounding delivery
 * list. The list sub-parser passes the DataUpdate itself down as the parent, so deliveries land
 * directly on it. The list's type is read through the parent parser handed to endElement.
 */
package com.garvotia.android.deliveryhub.client.xml.parsers;

import com.garvotia.android.deliveryhub.client.domain.schema.DataUpdate;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.xml.DeliveryHubSchema.XMLDelivery;
import com.garvotia.android.deliveryhub.util.GhLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeliverySubParser extends SubParser<Delivery,DataUpdate,DeliveryUpdateListSubParser> {

    /**
     * Carries the delivery from start to end, since endElement gets only the parent and the parent
     * parser.
     */
    private Delivery delivery;

    @Override
    public String getTag() {
        return "Delivery";
    }

    @Override
    public Delivery startElement(DataUpdate parent, Attributes attributes) throws SAXException {
        delivery = new Delivery();
        // Each conversion follows the field's type: the three ids as longs, the coordinates as
        // doubles, the five timestamps as dates, the three flags as booleans, and everything else
        // as strings, Total included.
        delivery.setId( ParserUtils.getAttributeLong(attributes, XMLDelivery.DeliveryId_Attribute ));
        delivery.setStatus( ParserUtils.getAttributeString(attributes, XMLDelivery.Status_Attribute ));
        delivery.setDriverId(ParserUtils.getAttributeLong( attributes, XMLDelivery.DriverId_Attribute ));
        delivery.setOrderId( ParserUtils.getAttributeLong(attributes, XMLDelivery.OrderId_Attribute ));
        delivery.setDinerName( ParserUtils.getAttributeString( attributes, XMLDelivery.DinerName_Attribute ));
        delivery.setCrossStreet(ParserUtils.getAttributeString( attributes, XMLDelivery.CrossStreet_Attribute ));
        delivery.setLat( ParserUtils.getAttributeDouble( attributes, XMLDelivery.Latitude_Attribute ));
        delivery.setLng( ParserUtils.getAttributeDouble( attributes, XMLDelivery.Longitude_Attribute ));
        delivery.setAddress( ParserUtils.getAttributeString( attributes, XMLDelivery.Address_Attribute ));
        delivery.setOrderDateTime( ParserUtils.getAttributeDate( attributes, XMLDelivery.OrderDateTime_Attribute ));
        delivery.setCreateDateTime( ParserUtils.getAttributeDate( attributes, XMLDelivery.CreateDateTime_Attribute ));
        delivery.setDeliveryEstimate( ParserUtils.getAttributeDate(attributes, XMLDelivery.DeliveryEstimateDateTime_Attribute ));
        delivery.setEndDateTime( ParserUtils.getAttributeDate( attributes, XMLDelivery.EndDateTime_Attribute ));
        delivery.setOutForDelivery( ParserUtils.getAttributeDate( attributes, XMLDelivery.OutForDeliveryDateTime_Attribute ));
        delivery.setPhone( ParserUtils.getAttributeString( attributes, XMLDelivery.Phone_Attribute ));
        delivery.setTotal( ParserUtils.getAttributeString( attributes, XMLDelivery.Total_Attribute ));
        delivery.setNote( ParserUtils.getAttributeString( attributes, XMLDelivery.Note_Attribute ));
        delivery.setCash( ParserUtils.getAttributeBoolean( attributes, XMLDelivery.Cash_Attribute ));
        delivery.setCashTip( ParserUtils.getAttributeBoolean( attributes, XMLDelivery.CashTip_Attribute ));
        delivery.setGreen( ParserUtils.getAttributeBoolean( attributes, XMLDelivery.Green_Attribute ));
        return delivery;
    }

    @Override
    public void endElement(DataUpdate parent, DeliveryUpdateListSubParser parentParser, String value) throws SAXException {
        // Update and full lists both add the delivery with addFullUpdate. For a full list the
        // difference lies in the wipe flag, which was set on the DataUpdate when the list opened.
        if( parentParser.getListType() == DeliveryUpdateListSubParser.ListType.update ) {
            parent.addFullUpdate(delivery);
        } else if( parentParser.getListType() == DeliveryUpdateListSubParser.ListType.full ) {
            parent.addFullUpdate(delivery);
        } else /* delete */ {
            // A delivery in a delete list is logged and dropped, not added; ListType.valueOf never
            // yields null, so only delete reaches this branch.
            GhLog.e("DeliverySubParser", "Invalid data - full delivery update passed to delete");
        }

    }

    @Override
    public Class<? extends SubParser> getParentParserType() {
        return DeliveryUpdateListSubParser.class;
    }
}
