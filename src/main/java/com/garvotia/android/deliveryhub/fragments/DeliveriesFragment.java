/*
 * Shows the driver's on-the-way deliveries from DeliveryDao in an expandable list inside a
 * pull-to-refresh container, with a MapView above it. onAttach takes the hosting activity as the
 * navigation listener, onCreateView builds the map, adapter and refresh header, and onResume
 * resumes the map and reloads the list. Location update replies that arrive while the page is
 * resumed reload the list again. They also close any pending update or refresh tracked in the
 * inherited isUpdating and isRefreshing flags.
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.activities.DriverActivity;
import com.garvotia.android.deliveryhub.adapters.MyDeliveriesListAdapter;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.response.LocationUpdateResponse;
import com.garvotia.android.deliveryhub.widget.PullToRefreshView;

import java.util.ArrayList;

/**
 * The driver's deliveries on the way, in an expandable list under a map.
 */
public class DeliveriesFragment extends DHDeliveriesFragment implements View.OnClickListener {

    private BaseExpandableListAdapter listAdapter;

    /**
     * The adapter keeps a reference to this list, so it is cleared and refilled in place.
     */
    private ArrayList<Delivery> deliveries = new ArrayList<Delivery>();

    private DeliveryNavigationListener deliveriesFragmentListener;

    private MapView mapView;

    @Override
    public void onClick(View v) {
        // Ids other than the two navigation buttons fall through and are ignored.
        switch (v.getId()) {
        case R.id.btn_restaurant:
            deliveriesFragmentListener.onRestaurantButtonClick();
            break;
        case R.id.btn_history:
            deliveriesFragmentListener.onHistoryButtonClick();
            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement
        // DeliveryNavigationListener, so every host activity must implement it.
        deliveriesFragmentListener = (DeliveryNavigationListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs its host to forward lifecycle calls, so onResume, onPause and
        // onDestroyView each pass theirs on.
        mapView.onResume();
        // Reloading on every resume picks up changes stored while the page was hidden.
        reloadDeliveryList();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment's own pause, the reverse of the order in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // mapView is created in onCreateView, so it is destroyed with the view rather than with
        // the fragment.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    protected int getViewId() {
        return R.layout.my_deliveries;
    }

    public boolean isPortrait() {
        // Valid only while hosted by a DriverActivity.
        return ((DriverActivity) context).isPortrait();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the base onCreateView entirely, so the base's inflate and autowire do not run
        // here. Views are looked up by hand, and the services come from onAttach instead.
        final View view = inflater.inflate(R.layout.my_deliveries, container, false);

        view.findViewById(R.id.btn_restaurant).setOnClickListener(this);
        view.findViewById(R.id.btn_history).setOnClickListener(this);

        // The map is created in code and added to map_container. Its onCreate must be forwarded
        // before first use and receives the saved state.
        mapView = new MapView(getSherlockActivity());
        mapView.onCreate(savedInstanceState);
        ((ViewGroup) view.findViewById(R.id.map_container)).addView(mapView);

        // The adapter gets the same deliveries object that reloadDeliveryList refills, along with
        // this fragment.
        listAdapter = new MyDeliveriesListAdapter(getSherlockActivity(), deliveries, this);

        listView = (ExpandableListView) view.findViewById(R.id.list);
        listView.setOnGroupExpandListener(this);
        // The empty view shows in place of the list whenever the adapter has no groups.
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setAdapter(listAdapter);

        mContainerView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_container);
        // Inflated against mContainerView for its layout params but not attached; it is handed to
        // the container by setRefreshHeader.
        mRefreshHeader = (LinearLayout) inflater.inflate(R.layout.refresh_view, mContainerView, false);
        refreshText = (TextView) mRefreshHeader.findViewById(R.id.refresh_text);
        lastUpdateText = (TextView) mRefreshHeader.findViewById(R.id.time);
        refreshProgressBar = (ProgressBar) mRefreshHeader.findViewById(R.id.refresh_progress_bar);
        mContainerView.setRefreshHeader(mRefreshHeader);
        mContainerView.setList(listView);
        // Pull state changes are reported to this fragment.
        mContainerView.setOnChangeStateListener(this);

        return view;
    }

    /**
     * Centres the map on the delivery at zoom 16, as a tapped pin does on the delivery map.
     */
    public void zoomOnDelivery(Delivery delivery) {
        // Zoom 16 is a fixed street-level value; the target comes from the delivery's lat and lng,
        // which must both be set.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(delivery.getLat(), delivery.getLng())).zoom(16).build();
        mapView.getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    void reloadDeliveryList() {
        // The list object is refilled rather than replaced, then notifyDataSetChanged redraws the
        // list from it.
        deliveries.clear();
        // Only the on-the-way deliveries of the driver id saved in preferences are loaded.
        deliveries.addAll(deliveryDao.retrieveOnTheWayDeliveries(preferences.getDriverId()));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void registerHandlers() {
        // Run from onResume by the base class, so replies reach this page only while it is in the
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
            // An update and a refresh can both be pending. Each flag is cleared on the first
            // reply, so later replies only reload the list.
            if (isUpdating) {
                collapseAllGroups();
                isUpdating = false;
            }
            if (isRefreshing) {
                // The refresh is recorded as an orders event only once its reply arrives, not when
                // the pull starts.
                tracker.trackOrdersEventWithAction("Refresh");
                isRefreshing = false;
                collapseAllGroups();
                // The pull state ends and the progress bar hides only now, so both stay up until
                // the server has answered.
                mContainerView.completeRefresh();
                refreshProgressBar.setVisibility(View.GONE);
            }
        }
    };
}
