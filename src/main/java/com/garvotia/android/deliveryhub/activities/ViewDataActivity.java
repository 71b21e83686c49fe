/*
 * Lists all deliveries returned by the local DAO, one row per delivery with each field shown as
 * text. The DAO and the list view are filled by GhAutowire after the layout is set, since the view
 * is looked up through findViewById. The retrieved list then feeds a custom ArrayAdapter that
 * inflates or reuses a row layout and writes each field with String.valueOf.
 */
package com.garvotia.android.deliveryhub.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.injection.Autowireable;
import com.garvotia.android.deliveryhub.injection.GhAutowire;
import com.garvotia.android.deliveryhub.injection.GhInject;
import com.garvotia.android.deliveryhub.localstorage.DeliveryDao;
import com.garvotia.android.deliveryhub.util.GhLog;

import java.util.List;

public class ViewDataActivity extends Activity implements Autowireable {

   @GhInject public DeliveryDao deliveryDao;
   /**
    * Filled from R.id.listView by GhAutowire; stays null until autowire runs in onCreate.
    */
   @GhInject(R.id.listView) public ListView listView;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The layout must be in place before autowiring, because the injected ListView is found in
      // it.
      setContentView(getContentViewId());

      // Lock screen orientation to sensor-driven portrait
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

      // Manually inject dependencies
      GhAutowire.autowire(this);

      // The same list instance is handed to the adapter, which keeps its own reference for
      // getView.
      List<Delivery> deliveries = deliveryDao.retrieveAll();
      GhLog.d("ViewData", "Initializing view-data with the following number of deliveries: " + deliveries.size());

      // Set the adapter
      listView.setAdapter(new DeliveryArrayAdapter(this, R.layout.view_data_delivery_adapter, deliveries));
   }


   protected int getContentViewId() {
      return R.layout.view_data;
   }

   // Autowireable needs findViewById(int) returning View; the platform's is generic since API 26.
   @Override
   public View findViewById(int id) {
      return super.findViewById(id);
   }

   /**
    * Raw ArrayAdapter over the deliveries; it keeps a typed reference to the same list so getView
    * reads Delivery fields without casting getItem.
    */
   private class DeliveryArrayAdapter extends ArrayAdapter {

      List<Delivery> deliveries;

      private DeliveryArrayAdapter(Context context, int textViewResourceId, List<Delivery> objects) {
         super(context, textViewResourceId, objects);
         this.deliveries = objects;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         GhLog.d("ViewData", "Returning view for delivery at position " + position);

         View view;

         if (convertView == null) {
            LayoutInflater lf = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout params on the row's root element are not
            // applied against the list.
            view = lf.inflate(R.layout.view_data_delivery_adapter, null);
         } else {
            view = convertView;
         }

         // For object-valued getters, String.valueOf shows a null as the text "null" rather than
         // throwing.
         Delivery del = this.deliveries.get(position);

         ((TextView)view.findViewById(R.id.id)).setText(String.valueOf(del.getId()));
         ((TextView)view.findViewById(R.id.status)).setText(String.valueOf(del.getStatus()));
         ((TextView)view.findViewById(R.id.driverId)).setText(String.valueOf(del.getDriverId()));
         ((TextView)view.findViewById(R.id.orderId)).setText(String.valueOf(del.getOrderId()));
         ((TextView)view.findViewById(R.id.dinerName)).setText(String.valueOf(del.getDinerName()));
         ((TextView)view.findViewById(R.id.crossStreet)).setText(String.valueOf(del.getCrossStreet()));
         ((TextView)view.findViewById(R.id.lat)).setText(String.valueOf(del.getLat()));
         ((TextView)view.findViewById(R.id.lng)).setText(String.valueOf(del.getLng()));
         ((TextView)view.findViewById(R.id.address)).setText(String.valueOf(del.getAddress()));
         ((TextView)view.findViewById(R.id.orderDateTime)).setText(String.valueOf(del.getOrderDateTime()));
         ((TextView)view.findViewById(R.id.createDateTime)).setText(String.valueOf(del.getCreateDateTime()));
         ((TextView)view.findViewById(R.id.deliveryEstimate)).setText(String.valueOf(del.getDeliveryEstimate()));
         ((TextView)view.findViewById(R.id.endDateTime)).setText(String.valueOf(del.getEndDateTime()));
         ((TextView)view.findViewById(R.id.outForDelivery)).setText(String.valueOf(del.getOutForDelivery()));
         ((TextView)view.findViewById(R.id.phone)).setText(String.valueOf(del.getPhone()));
         ((TextView)view.findViewById(R.id.total)).setText(String.valueOf(del.getTotal()));
         ((TextView)view.findViewById(R.id.note)).setText(String.valueOf(del.getNote()));
         ((TextView)view.findViewById(R.id.cash)).setText(String.valueOf(del.isCash()));
         ((TextView)view.findViewById(R.id.cashTip)).setText(String.valueOf(del.isCashTip()));
         ((TextView)view.findViewById(R.id.green)).setText(String.valueOf(del.isGreen()));

         return view;
      }
   }
}
