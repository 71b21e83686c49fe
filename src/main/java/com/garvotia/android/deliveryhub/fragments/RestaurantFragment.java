/*
 * Shows the current driver's assigned deliveries and the unassigned deliveries in an expandable
 * list with pull-to-refresh. The two lists are shared with the adapter and refilled in place by
 * reloadDeliveryList, which reads them from deliveryDao and also updates the on-the-way count
 * badge. A reload runs on every resume and on every LocationUpdateResponse. That response also
 * clears the update and refresh flags and finishes the pull-to-refresh animation.
 */
package com.garvotia.android.deliveryhub.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.activities.DriverActivity;
import com.garvotia.android.deliveryhub.adapters.RestaurantDeliveriesListAdapter;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.response.LocationUpdateResponse;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;
import com.garvotia.android.deliveryhub.widget.PullToRefreshView;

import java.util.ArrayList;

/**
 * @description Displays assigned and unassigned deliveries in an expandable list.
 */
public class RestaurantFragment extends DHDeliveriesFragment implements View.OnClickListener {

    private BaseExpandableListAdapter listAdapter;

    private GarvoTiaTextView deliveryCount;

    /**
     * The adapter holds these same list objects, so they are refilled with clear and addAll rather
     * than replaced. A new list would not be seen by the adapter.
     */
    private ArrayList<Delivery> assignedDeliveries = new ArrayList<Delivery>();

    private ArrayList<Delivery> unassignedDeliveries = new ArrayList<Delivery>();

    private DeliveryNavigationListener restaurantFragmentListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_deliveries:
            restaurantFragmentListener.onDeliveryButtonClick();

            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unchecked cast: a host that does not implement DeliveryNavigationListener throws
        // ClassCastException here.
        restaurantFragmentListener = (DeliveryNavigationListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadDeliveryList();
    }

    @Override
    protected int getViewId() {
        return R.layout.restaurant_deliveries;
    }

    public boolean isPortrait() {
        return ((DriverActivity) context).isPortrait();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout directly instead of calling super.onCreateView, then looks up each
        // view by id.
        final View view = inflater.inflate(R.layout.restaurant_deliveries, container, false);

        final View restaurantButton = view.findViewById(R.id.btn_deliveries);
        restaurantButton.setOnClickListener(this);

        listAdapter = new RestaurantDeliveriesListAdapter(getSherlockActivity(), assignedDeliveries,
                unassignedDeliveries, this);

        listView = (ExpandableListView) view.findViewById(R.id.list);
        listView.setOnGroupExpandListener(this);
        // The empty view is shown in place of the list when the adapter reports no items.
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setAdapter(listAdapter);

        deliveryCount = (GarvoTiaTextView) view.findViewById(R.id.delivery_count);

        mContainerView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_container);
        // The header is inflated with the container for layout parameters but not attached;
        // setRefreshHeader takes it over.
        mRefreshHeader = (LinearLayout) inflater.inflate(R.layout.refresh_view, mContainerView, false);
        refreshText = (TextView) mRefreshHeader.findViewById(R.id.refresh_text);
        lastUpdateText = (TextView) mRefreshHeader.findViewById(R.id.time);

        refreshProgressBar = (ProgressBar) mRefreshHeader.findViewById(R.id.refresh_progress_bar);
        mContainerView.setRefreshHeader(mRefreshHeader);
        mContainerView.setList(listView);
        mContainerView.setOnChangeStateListener(this);

        return view;
    }

    @Override
    void reloadDeliveryList() {
        assignedDeliveries.clear();
        assignedDeliveries.addAll(deliveryDao.retrieveAssignedDeliveries(preferences.getDriverId()));

        unassignedDeliveries.clear();
        unassignedDeliveries.addAll(deliveryDao.retrieveUnassignedDeliveries());
        listAdapter.notifyDataSetChanged();

        final int onTheWayDeliveryCount = deliveryDao.retrieveOnTheWayDeliveries(preferences.getDriverId()).size();

        // The badge is shown only for a positive count; for example, 3 on-the-way deliveries show
        // "3", and 0 hides it.
        if (onTheWayDeliveryCount > 0) {
            deliveryCount.setText(Integer.toString(onTheWayDeliveryCount));
            deliveryCount.setVisibility(View.VISIBLE);
        } else {
            deliveryCount.setText(Integer.toString(onTheWayDeliveryCount));
            deliveryCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerHandlers() {
        registry.register(locationUpdateResponseHandler);
    }

    @Override
    protected void unregisterHandlers() {
        registry.unregister(locationUpdateResponseHandler);
    }

    protected final ResponseHandler<LocationUpdateResponse> locationUpdateResponseHandler
        = new ResponseHandler<LocationUpdateResponse>() {
        // Reloads on every location response. The flags decide whether groups collapse and whether
        // the pull-to-refresh header is closed.
        @Override
        public void responseReceived(LocationUpdateResponse response) {
            reloadDeliveryList();
            if (isUpdating) {
                collapseAllGroups();
                isUpdating = false;
            }
            // Ends a pull-to-refresh: logs it, collapses the groups, completes the container's
            // refresh and hides the progress bar.
            if (isRefreshing) {
                tracker.trackRestaurantEventWithAction("Refresh");
                isRefreshing = false;
                collapseAllGroups();
                mContainerView.completeRefresh();
                refreshProgressBar.setVisibility(View.GONE);
            }
        }
    };
}
