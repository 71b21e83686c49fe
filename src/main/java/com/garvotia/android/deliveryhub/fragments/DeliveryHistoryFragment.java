/*
 * Shows the driver's delivered and undeliverable orders from DeliveryDao in an expandable list
 * inside a pull-to-refresh container, with one button back to the deliveries page. onAttach takes
 * the hosting activity as the navigation listener, onCreateView builds the adapter and refresh
 * header, and onResume reloads the list. Location update replies that arrive while the page is
 * resumed reload it again and end any pending update or refresh tracked in the inherited flags.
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
import com.garvotia.android.deliveryhub.adapters.DeliveryHistoryListAdapter;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.response.LocationUpdateResponse;
import com.garvotia.android.deliveryhub.widget.PullToRefreshView;

import java.util.ArrayList;

/**
 * The driver's delivered and undeliverable orders in an expandable list.
 */
public class DeliveryHistoryFragment extends DHDeliveriesFragment implements View.OnClickListener {

    private BaseExpandableListAdapter listAdapter;

    /**
     * The adapter keeps a reference to this list, so it is cleared and refilled in place.
     */
    private ArrayList<Delivery> deliveryHistory = new ArrayList<Delivery>();

    private DeliveryNavigationListener historyFragmentListener;

    @Override
    public void onClick(View v) {
        // Only the deliveries button is handled; any other id is ignored.
        switch (v.getId()) {
        case R.id.btn_deliveries:
            historyFragmentListener.onDeliveryButtonClick();
            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // DeliveryNavigationListener.
        historyFragmentListener = (DeliveryNavigationListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so orders finished on another page appear on return.
        reloadDeliveryList();
    }

    @Override
    protected int getViewId() {
        return R.layout.delivery_history;
    }

    public boolean isPortrait() {
        // Valid only while hosted by a DriverActivity.
        return ((DriverActivity) context).isPortrait();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the base onCreateView, so no autowire runs. Every view is found by hand and the
        // services come from onAttach.
        final View view = inflater.inflate(R.layout.delivery_history, container, false);

        view.findViewById(R.id.btn_deliveries).setOnClickListener(this);

        // The adapter holds the same deliveryHistory object that reloadDeliveryList refills.
        listAdapter = new DeliveryHistoryListAdapter(getSherlockActivity(), deliveryHistory, this);

        listView = (ExpandableListView) view.findViewById(R.id.list);
        listView.setOnGroupExpandListener(this);
        // The empty view replaces the list whenever the history has no entries.
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setAdapter(listAdapter);

        mContainerView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_container);
        // Inflated without attaching, then handed to the container through setRefreshHeader.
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
        // Cleared and refilled in place, then notifyDataSetChanged redraws from the same object.
        deliveryHistory.clear();
        // Only the history of the driver id saved in preferences is loaded.
        deliveryHistory.addAll(deliveryDao.retrieveDeliveryHistory(preferences.getDriverId()));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void registerHandlers() {
        // Run from onResume by the base class, so this page hears replies only while it is in the
        // foreground.
        registry.register(locationUpdateResponseHandler);
    }

    @Override
    protected void unregisterHandlers() {
        registry.unregister(locationUpdateResponseHandler);
    }

    /**
     * Every location update reply reloads the list and finishes a pending update or refresh, as
     * on the restaurant page.
     */
    protected final ResponseHandler<LocationUpdateResponse> locationUpdateResponseHandler
        = new ResponseHandler<LocationUpdateResponse>() {
        @Override
        public void responseReceived(LocationUpdateResponse response) {
            reloadDeliveryList();
            // The update and refresh flags are handled separately; each is reset on the first
            // reply after it was set.
            if (isUpdating) {
                collapseAllGroups();
                isUpdating = false;
            }
            if (isRefreshing) {
                // Recorded as a history event, not an orders event, once the reply arrives.
                tracker.trackHistoryEventWithAction("Refresh");
                isRefreshing = false;
                collapseAllGroups();
                // The pull state ends and the progress bar hides only after the server has
                // answered.
                mContainerView.completeRefresh();
                refreshProgressBar.setVisibility(View.GONE);
            }
        }
    };
}
