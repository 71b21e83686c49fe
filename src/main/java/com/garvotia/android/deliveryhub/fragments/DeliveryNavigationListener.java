/*
 * Three callbacks, one per delivery page. The delivery and history fragments cast their host
 * activity to this type in onAttach.
 */
package com.garvotia.android.deliveryhub.fragments;

/**
 * Implemented by the activity hosting the delivery pages; the pages call it to switch pages.
 */
public interface DeliveryNavigationListener {
    public void onRestaurantButtonClick();
    public void onDeliveryButtonClick();
    public void onHistoryButtonClick();
}
