/*
 * Shows deliveries on a map: either the driver's on-the-way deliveries or the single delivery
 * named by the DeliveryId extra. It also shows the restaurant pin and, when known, fits the
 * driver's position into the camera bounds. onCreate loads the list and sets up the map, and the
 * first camera change draws the markers through setMapMarkers and buildMap. markerMap ties each
 * delivery marker to its id, so tapping its info window opens the order details. The menu's
 * all-deliveries action and the registered response handler rebuild the list and markers from the
 * DAO.
 */
package com.garvotia.android.deliveryhub.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garvotia.android.client.service.handlers.ResponseHandler;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.response.DriverDeliveriesResponse;
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;

import java.util.ArrayList;
import java.util.HashMap;

public class DeliveryMapActivity extends DeliveryHubActivity {
  private GoogleMap map;
  private DeliveryDao deliveryDao;
  /**
   * Filled in onCreate and refilled by showAllDeliveries and the response handler; each refill
   * clears it first, so no delivery is listed twice.
   */
  private ArrayList<Delivery> deliveries;
  /**
   * Maps each delivery marker to its delivery id. The restaurant marker is never added, so tapping
   * its info window does nothing. It is cleared together with map.clear() whenever the markers are
   * redrawn.
   */
  private HashMap<Marker, Long> markerMap;
  private LatLng restaurantLocation;
  private boolean showMenu;
  /**
   * True until the first camera change draws the markers; that change comes from the animation
   * started in initializeMapSettings. Turning it off stops each later pan or zoom from adding the
   * markers again.
   */
  private boolean drawMap;

  {
    deliveries = new ArrayList<Delivery>();
  }

  @Override
  protected int getContentViewId() {
    return R.layout.delivery_map_screen;
  }

  @Override
  protected String getTitleText() {
    return "Deliveries";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    drawMap = true;
    deliveryDao = ((DeliveryHubApplication) getApplication()).getDeliveryDao();
    // A missing extra yields 0, taken as no specific delivery: the list mode, with the menu shown.
    // Any other id shows just that delivery, without the menu.
    Long deliveryId = getIntent().getLongExtra("DeliveryId", 0);
    if (deliveryId == 0) {
      // no specific delivery given: show all on-the-way deliveries
      deliveries.addAll(deliveryDao.retrieveOnTheWayDeliveries(preferences.getDriverId()));
      showMenu = true;
    } else {
      deliveries.add(deliveryDao.getDelivery(deliveryId));
      showMenu = false;
    }

    // Must run before the listeners below are installed, since it sets map and markerMap.
    initializeMapSettings();

    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
      public void onCameraChange(CameraPosition position) {
        if (drawMap) {
          setMapMarkers();
          drawMap = false;
        }
      }
    });

    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
      public void onInfoWindowClick(Marker marker) {
        tracker.trackMapEventWithAction("MapPin");
        if (markerMap.containsKey(marker)){
          Intent orderDetailIntent = new Intent(DeliveryMapActivity.this, OrderDetailsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          orderDetailIntent.putExtra("DeliveryId", markerMap.get(marker));
          startActivity(orderDetailIntent);
        }
      }
    });

    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
      // Returning true consumes the click, so the map's default handling is skipped; the info
      // window and a zoom-16 camera on the marker are done here instead.
      public boolean onMarkerClick(Marker marker) {
        tracker.trackMapEventWithAction("MapPin");
        marker.showInfoWindow();
        CameraPosition cameraPosition = new CameraPosition.Builder().target(marker.getPosition()) // Sets the center of the map to the marker
            .zoom(16)                   // Sets the zoom
            .build();                   // Creates a CameraPosition from the builder
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        return true;
      }
    });
  }

  void initializeMapSettings() {
    markerMap = new HashMap<Marker, Long>();

    map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    map.getUiSettings().setMyLocationButtonEnabled(false);
    map.getUiSettings().setCompassEnabled(true);
    map.getUiSettings().setZoomGesturesEnabled(true);
    map.getUiSettings().setTiltGesturesEnabled(false);
    map.getUiSettings().setRotateGesturesEnabled(false);
    map.getUiSettings().setScrollGesturesEnabled(true);
    map.setMyLocationEnabled(true);

    LayoutInflater inflater = getLayoutInflater();
    map.setInfoWindowAdapter(new MapViewWindowAdapter(inflater));

    restaurantLocation = new LatLng(preferences.getActiveRestaurantLatitude(), preferences.getActiveRestaurantLongitude());
    CameraPosition cameraPosition = new CameraPosition.Builder().target(restaurantLocation) // Sets the center of the map to the restaurant
        .zoom(1)                   // Sets the zoom
        .build();                   // Creates a CameraPosition from the builder
    // Zoom 1 starts almost fully zoomed out over the restaurant; the camera change this animation
    // causes triggers the first marker draw.
    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
  }

  private void setMapMarkers() {
    Marker marker;
    ArrayList<LatLng> markerLocations = new ArrayList<LatLng>();

    // set restaurant map marker
    map.addMarker(new MarkerOptions()
        .position(restaurantLocation)
        .title(preferences.getActiveRestaurantName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker_restaurant)));
    // The restaurant point always goes into the list, so buildMap never builds bounds from an
    // empty list.
    markerLocations.add(new LatLng(restaurantLocation.latitude, restaurantLocation.longitude));

    // set current location marker
    if (preferences.getCurrentLatitude() == 0.0d && preferences.getCurrentLongitude() == 0.0d) {
      // A stored 0.0/0.0 position is taken to mean there is no fix: only a toast is shown, and the
      // point is left out of the bounds. Otherwise the position widens the bounds but gets no
      // marker of its own.
      Toast.makeText(this, "Your current location is unavailable.", Toast.LENGTH_SHORT).show();
    } else {
      markerLocations.add(new LatLng(preferences.getCurrentLatitude(), preferences.getCurrentLongitude()));
    }

    // set markers for all deliveries
    for (Delivery delivery : deliveries) {
      MarkerOptions markerOptions = new MarkerOptions();
      markerOptions.position(new LatLng(delivery.getLat(), delivery.getLng())).title(delivery.getDinerName()).snippet(delivery.getAddress());
      marker = map.addMarker(markerOptions);
      // Recording each delivery's id against its marker lets the info-window click listener open
      // that delivery.
      markerMap.put(marker, delivery.getId());

      // add latlng to array so that we can build the map later
      markerLocations.add(new LatLng(delivery.getLat(), delivery.getLng()));
    }

    buildMap(markerLocations);
  }

  private void buildMap(ArrayList<LatLng> markers) {

    // build map from markers
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    for (LatLng location : markers) {
      boundsBuilder.include(location);
    }

    // calculate the distance between new southwest and northeast bounds
    LatLngBounds bounds = boundsBuilder.build();
    float[] distances = new float[1];
    // distanceBetween writes the diagonal of the bounds, in meters, into distances[0].
    Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude, distances);

    // Example: a restaurant and two deliveries within a 250 m diagonal give 250 < 300, so the
    // camera zooms to 16 on the restaurant. A 2 km diagonal instead fits the whole bounds with 75
    // px padding.
    if (distances[0] < 300) { // close enough map, just show current restaurant location
      CameraPosition cameraPosition = new CameraPosition.Builder().target(restaurantLocation).zoom(16).build();
      map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    } else {
      CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 75);
      map.animateCamera(cu);
    }
  }

  class MapViewWindowAdapter implements GoogleMap.InfoWindowAdapter {
    LayoutInflater inflater = null;

    MapViewWindowAdapter(LayoutInflater inflater) {
      this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
      // Returning null lets the map draw its default window frame around the view returned by
      // getInfoContents.
      return (null);
    }

    @Override
    public View getInfoContents(Marker marker) {
      View window = inflater.inflate(R.layout.map_marker_layout, null);
      ImageView arrow = (ImageView) window.findViewById(R.id.arrow);
      TextView info = (TextView) window.findViewById(R.id.snippet);
      TextView title = (TextView) window.findViewById(R.id.title);
      title.setText(marker.getTitle());

      // The restaurant pin is recognized by its title alone, so it shows no snippet or arrow; a
      // delivery whose diner name equals the restaurant name is shown the same way.
      if (marker.getTitle().equals(preferences.getActiveRestaurantName())) {
        arrow.setVisibility(View.GONE);
      } else {
        info.setText(marker.getSnippet());
        arrow.setVisibility(View.VISIBLE);
      }
      return (window);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu is inflated only in the all-deliveries mode chosen in onCreate, so its items never
    // appear for a single delivery.
    if (showMenu) {
      getSupportMenuInflater().inflate(R.menu.delivery_map_menu, menu);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.current_location:
        tracker.trackMapEventWithAction("MapCurrentLocation");
        showCurrentLocation();
        break;
      case R.id.all_deliveries:
        tracker.trackMapEventWithAction("MapAllOrders");
        showAllDeliveries();
        break;
      default:
        // Home and any other items fall through to the base class, which finishes the screen on
        // home.
        handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  /**
   * Centers on the stored position even when it is 0.0/0.0, which setMapMarkers treats as unknown.
   */
  private void showCurrentLocation() {
    CameraPosition cameraPosition = new CameraPosition.Builder()
        .target(new LatLng(preferences.getCurrentLatitude(), preferences.getCurrentLongitude()))
        .zoom(16)
        .build();
    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
  }

  /**
   * Reloads from the DAO and draws the markers anew, as the response handler below does.
   */
  private void showAllDeliveries() {
    deliveries.clear();
    deliveries.addAll(deliveryDao.retrieveOnTheWayDeliveries(preferences.getDriverId()));
    map.clear();
    markerMap.clear();
    setMapMarkers();
  }

  protected final ResponseHandler<DriverDeliveriesResponse> driverDeliveryListResponseHandler = new ResponseHandler<DriverDeliveriesResponse>() {
    @Override
    public void responseReceived(DriverDeliveriesResponse driversDeliveriesResponse) {
      deliveries.clear();

      // re-pull all on the way deliveries.
      deliveries.addAll(deliveryDao.retrieveOnTheWayDeliveries(preferences.getDriverId()));

      // reset the map and markers; the camera change this draw makes must not draw them again
      map.clear();
      markerMap.clear();
      drawMap = false;
      setMapMarkers();
    }
  };

  @Override
  protected void registerHandlers() {
    // The base class calls this in onResume and the matching unregister in onPause, so the handler
    // is registered only while the screen is in the foreground.
    registry.register(driverDeliveryListResponseHandler);
  }

  @Override
  protected void unregisterHandlers() {
    registry.unregister(driverDeliveryListResponseHandler);
  }
}
