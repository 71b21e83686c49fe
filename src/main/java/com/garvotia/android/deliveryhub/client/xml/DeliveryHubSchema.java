/*
 * Holds the element and attribute names of the delivery service's XML messages, grouped by message
 * or element into nested interfaces that serve only as constant namespaces. The parsers compare
 * incoming tag names to these values with String.equals, so each value must match the name on the
 * wire exactly, including case. Each field is a compile-time String constant, which Java copies
 * into every class that uses it, so changing a value means recompiling those classes. Several
 * sub-parsers return literal tag strings instead of these constants, so renaming an element here
 * does not change what they match.
 */
package com.garvotia.android.deliveryhub.client.xml;

public interface DeliveryHubSchema {

    public interface XMLNameSpace {
        /**
         * Name of the attribute that declares a default XML namespace.
         */
        public static final String XMLNS = "xmlns";
        public static final String NameSpace = "http://services.garvotia.com/services/deliveryhub/v1";
    }

    public interface XMLErrorResponse {
        public static final String ErrorResponse_Element = "ErrorRsp";
    }

    public interface XMLCredentials {
        public static final String Credentials_Element = "DriverAuthentication";
        public static final String User_Phone_Number = "PhoneNumber";
        public static final String User_PIN = "Pin";
        public static final String User_TOS = "Tos";
    }

    // Authentication
    public interface XMLAuthenticateRequest {
        public static final String AuthenticateRequest_Element = "AuthenticationReq";
    }

    public interface XMLAuthenticateResponse {
        /**
         * AuthenticateXMLParser creates and pushes the response object when this tag opens and
         * pops it when the tag closes.
         */
        public static final String AuthenticateResponse_Element = "AuthenticateResp";
    }

    public interface XMLDeviceInfo_Request {
        public static final String XMLDeviceInfoRequest_Element = "DeviceInfoReq";
    }

    public interface XMLDeviceInfo {
        public static final String XMLDeviceInfo_Element = "DeliveryDeviceInfo";
        public static final String PhoneType_Attribute = "PhoneType";
        public static final String AppVersion_Attribute = "AppVersion";
        public static final String DeviceToken_Attribute = "DeviceToken";
    }

    public interface XMLDeviceInfo_Response {
        public static final String XMLDeviceInfoResponse_Element = "DeviceInfoResp";
    }

    public interface XMLPinReset_Request {
        public static final String XMLPinResetRequest_Element = "PinResetRequest";
    }

    public interface XMLPinReset {
        /**
         * The phone attribute here has the name PhoneNumber, the same value as the credentials
         * phone field.
         */
        public static final String XMLPinReset_Element = "PinRequest";
        public static final String Phone_Attribute = "PhoneNumber";
    }

    public interface XMLRestaurant {
        public static final String XMLRestaurantList_Element =  "Restaurants";
        /**
         * AuthenticateXMLParser builds a Restaurant from this element's attributes: Id is read as
         * a long and the others as strings, including the coordinates.
         */
        public static final String XMLRestaurant_Element = "Restaurant";
        public static final String RestaurantId_Attribute = "Id";
        public static final String Name_Attribute = "Name";
        public static final String Phone_Attribute = "Phone";
        /**
         * Restaurant coordinates use the short names Lat and Lng, while Delivery uses Latitude and
         * Longitude.
         */
        public static final String Latitude_Attribute = "Lat";
        public static final String Longitude_Attribute = "Lng";
    }

    // Diner Communication Service
    public interface XMLDinerCommunication_Request {
        public static final String DinerCommunicationRequest_Element = "DinnerCommunicationReq";
    }

    public interface XMLDinerCommunication {
           public static final String XMLDinerCommunication_Element = "DinerCommunication";

           public static final String MsgType_Attribute = "MsgType";
           public static final String DriverId_Attribute = "DriverId";
           public static final String DeliveryId_Attribute = "DeliveryId";
           public static final String SentByDriver_Attribute = "SentByDriver";
    }

    public interface XMLDinerCommunication_Response {
       public static final String DinerCommunicationResponse_Element = "DinnerCommunicationResp";
    }

    // Driver Deliveries
    public interface XMLDriverDeliveriesRequest {
        public static final String DriverDeliveryRequest_Element = "DriverDeliveriesReq";
    }

    public interface XMLDriverDeliveriesResponse {
        public static final String DriverDeliveryResponse_Element = "DriverDeliveriesResp";
    }

    // Delivery Update Service
    public interface XMLDeliveryUpdateRequest {
        public static final String DeliveryUpdateRequest_Element = "DeliveryUpdateReq";
    }

    public interface XMLSimpleDeliveryUpdate {
        public static final String SimpleDeliveryUpdate_Element = "SimpleDeliveryUpdate";
        public static final String DeliveryId_Attribute = "DeliveryId";
        public static final String Status_Attribute = "Status";
        public static final String DriverId_Attribute = "DriverId";
    }

    public interface XMLToken {
        /**
         * AuthenticateXMLParser pushes both attribute values when this element opens, and parses
         * the driver id with Long.parseLong when it closes.
         */
        public static final String Token_Element = "DriverAuthenticationToken";
        public static final String Token_Attribute = "DriverToken";
        public static final String DriverId_Attribute = "DriverId";
    }

    public interface XMLDeliveryUpdateResponse {
        /**
         * Returned by DeliveryUpdateResponseSubParser.getTag; the location, diner communication,
         * driver deliveries and device info response sub-parsers likewise return their response
         * constants.
         */
        public static final String DeliveryUpdateResp_Element = "DeliveryUpdateResp";
    }

    // Location Update Service
    public interface XMLLocationUpdateRequest {
        public static final String LocationUpdateRequest_Element  = "LocationUpdateReq";
    }

    public interface XMLLocationUpdate {
        public static final String LocationUpdate_Element  = "LocationUpdate";
        /**
         * Same short names as the restaurant coordinates.
         */
        public static final String Latitude_Attribute = "Lat";
        public static final String Longitude_Attribute = "Lng";
        public static final String Accuracy_Attribute = "Accuracy";
        public static final String Speed_Attribute = "Speed";
        public static final String Course_Attribute = "Course";
        public static final String SecondsWaited_Attribute = "SecondsWaited";
    }

    public interface XMLLocationUpdateResponse {
        public static final String LocationUpdateResponse_Element = "LocationUpdateResp";
    }

    public interface XMLCommunicationParameters {
        /**
         * CommunicationParametersSubParser and AcquireTimeSubParser match this element and its
         * AcquireTime child by equal string literals, not by these constants; AcquireTime is read
         * as element text and parsed as an int.
         */
        public static final String CommunicationParameters_Element = "CommunicationParameters";
        public static final String AcquireTime_Element = "AcquireTime";
        public static final String SleepTime_Element = "SleepTime";
        public static final String MaxError_Element = "MaxError";
    }

    // DataUpdate Section
    public interface XMLDataUpdate {
        /**
         * DataUpdateSubParser reads both ids as longs when it builds a DataUpdate.
         */
        public static final String ChangeId_Attribute = "ChangeId";
        public static final String RefChangeId_Attribute = "RefChangeId";
        /**
         * The sub-parser matches the literal DataUpdate, not this constant.
         */
        public static final String DataUpdate_Element = "DataUpdate";       
    }
    public interface XMLDeliveryUpdateList {
        public static final String DeliveryUpdateList_Element = "DeliveryUpdateList";
        /**
         * The value must be exactly update, full or delete, because DeliveryUpdateListSubParser
         * converts it with ListType.valueOf, which throws IllegalArgumentException for any other
         * text.
         */
        public static final String UpdateType_Attribute = "UpdateType";       
    }
    public interface XMLDelivery {
        /**
         * DeliverySubParser matches the literal Delivery and reads every attribute below: the
         * three ids as longs, the coordinates as doubles, the five DateTime attributes as dates,
         * Cash, CashTip and Green as booleans, and the rest as strings.
         */
        public static final String Delivery_Element = "Delivery";
        
        public static final String DeliveryId_Attribute = "DeliveryId";
        public static final String Status_Attribute = "Status";
        public static final String DriverId_Attribute = "DriverId";
        public static final String OrderId_Attribute = "OrderId";
        
        public static final String DinerName_Attribute = "DinerName";
        public static final String CrossStreet_Attribute = "CrossStreet";
        public static final String Latitude_Attribute = "Latitude";
        public static final String Longitude_Attribute = "Longitude";
        public static final String Address_Attribute = "Address";
        public static final String OrderDateTime_Attribute = "OrderDateTime";
        public static final String CreateDateTime_Attribute = "CreateDateTime";
        public static final String DeliveryEstimateDateTime_Attribute = "DeliveryEstimateDateTime";
        public static final String EndDateTime_Attribute = "EndDateTime";
        public static final String OutForDeliveryDateTime_Attribute = "OutForDeliveryDateTime";
        public static final String Phone_Attribute = "Phone";
        /**
         * Read with getAttributeString, not with a numeric reader.
         */
        public static final String Total_Attribute = "Total";
        
        public static final String Note_Attribute = "Note";
        public static final String Cash_Attribute = "Cash";
        public static final String CashTip_Attribute = "CashTip";
        public static final String Green_Attribute = "Green";
        
    }

    public interface XMLUpgradeAvailable {
        public static final String XMLUpgradeAvailable_Element = "UpgradeAvailable";
        public static final String Required_Attribute = "Required";
    }
}
