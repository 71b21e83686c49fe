/*
 * Drives an expandable list of a driver's deliveries. Group 0 is a header showing the delivery
 * count, and groups 1..n map to deliveries at index position minus one. Each delivery group has
 * one child: a single action panel inflated once in the constructor and shared by every group.
 * getChildView tags that panel with the delivery being drawn, and onClick reads the tag to decide
 * which delivery a button acts on. Status buttons show a spinner and lock all three status choices
 * until onGroupExpanded resets the panel, and each tap is reported to the tracker.
 */
package com.garvotia.android.deliveryhub.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.activities.DriverActivity;
import com.garvotia.android.deliveryhub.analytics.Tracker;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.SimpleDelivery;
import com.garvotia.android.deliveryhub.fragments.DeliveriesFragment;
import com.garvotia.android.deliveryhub.injection.GhInject;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The adapter also listens for clicks on its own shared panel, so every action button routes back
 * into onClick here.
 */
public class MyDeliveriesListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    private final Context context;
    /**
     * Kept by reference, so the group count and rows follow the list's contents at the time the
     * list asks for them.
     */
    private final ArrayList<Delivery> deliveries;
    private DeliveriesFragment deliveriesFragment;
    private LayoutInflater inflater;
    /**
     * The one action panel returned as the child of every delivery group. Its tag holds the
     * delivery most recently bound in getChildView, or -1 before any binding.
     */
    private View child;
    /**
     * Views inside the shared panel, looked up once in buildChildView.
     */
    private ActionHolder actionHolder;
    private DeliveryHubPreferences preferences;

    /**
     * The constructor also assigns this from the application object.
     */
    @GhInject
    public Tracker tracker;

    /**
     * The context's application context must be a DeliveryHubApplication for the preferences and
     * tracker lookups. The panel is inflated with no parent, so it gets no parent layout params.
     */
    public MyDeliveriesListAdapter(Context context, ArrayList<Delivery> deliveries, DeliveriesFragment deliveriesFragment) {
        this.context = context;
        this.deliveriesFragment = deliveriesFragment;
        this.deliveries = deliveries;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.child = inflater.inflate(R.layout.my_deliveries_action_panel, null, false);
        preferences = ((DeliveryHubApplication) context.getApplicationContext()).getPreferences();
        tracker = ((DeliveryHubApplication) context.getApplicationContext()).getTracker();

        buildChildView();
    }

    /**
     * Runs once, so the six buttons are wired to this adapter a single time and never per row.
     */
    private void buildChildView() {
        actionHolder = new ActionHolder();
        actionHolder.deliveryActions = (LinearLayout) child.findViewById(R.id.delivery_actions);
        actionHolder.statusActionContainer = (LinearLayout) child.findViewById(R.id.status_actions);

        actionHolder.contactButton = (RelativeLayout) child.findViewById(R.id.btnContact);
        actionHolder.statusButton = (RelativeLayout) child.findViewById(R.id.btnStatus);
        actionHolder.orderDetailsButton = (RelativeLayout) child.findViewById(R.id.btn_order_details);

        actionHolder.outForDeliveryToUnassignButton = (RelativeLayout) child.findViewById(R.id.out_for_delivery_to_unassign_btn);
        actionHolder.outForDeliveryToUndeliverableButton = (RelativeLayout) child.findViewById(R.id.out_for_delivery_to_undeliverable_btn);
        actionHolder.outForDeliveryToDeliveredButton = (RelativeLayout) child.findViewById(R.id.out_for_delivery_to_delivered_btn);

        actionHolder.contactButton.setOnClickListener(this);
        actionHolder.statusButton.setOnClickListener(this);
        actionHolder.orderDetailsButton.setOnClickListener(this);
        actionHolder.outForDeliveryToUnassignButton.setOnClickListener(this);
        actionHolder.outForDeliveryToUndeliverableButton.setOnClickListener(this);
        actionHolder.outForDeliveryToDeliveredButton.setOnClickListener(this);

        // Marks the panel as not yet bound to any delivery.
        child.setTag(-1);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Same instance for every group and child position.
        return child;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The header group never expands; each delivery group has exactly one child, the action
        // panel.
        return (groupPosition == 0) ? 0 : 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header is inflated fresh each time, and only delivery rows reuse convertView.
        return (groupPosition == 0) ? buildDeliveryHeader(parent) : buildDeliveryItem(convertView, groupPosition, parent);
    }

    /**
     * Uses the plural when the count is above one: 3 gives "3 Orders On The Way", 1 gives "1 Order
     * On The Way". A count of 0 is never shown, because getGroupCount then reports no groups at
     * all.
     */
    View buildDeliveryHeader(ViewGroup parent) {
        View deliveryHeaderView = inflater.inflate(R.layout.delivery_list_item_header, parent, false);
        TextView onTheWayDeliveryHeader = (TextView) deliveryHeaderView.findViewById(R.id.my_orders_count);

        int orderCount = deliveries.size();

        if (orderCount > 1)
            onTheWayDeliveryHeader.setText(orderCount + " Orders On The Way");
        else
            onTheWayDeliveryHeader.setText(orderCount + " Order On The Way");
        return deliveryHeaderView;
    }

    View buildDeliveryItem(View convertView, int groupPosition, ViewGroup parent) {
        View view = convertView;
        ItemHolder itemHolder;

        // A new row gets its holder built here; an existing row keeps the holder stored in its
        // tag.
        if (view == null || view.getId() != R.layout.delivery_list_item) {
            view = inflater.inflate(R.layout.delivery_list_item, parent, false);

            itemHolder = new ItemHolder();
            itemHolder.name = (GarvoTiaTextView) view.findViewById(R.id.listItemName);
            itemHolder.address = (GarvoTiaTextView) view.findViewById(R.id.listItemAddress);
            itemHolder.deliveryTime = (GarvoTiaTextView) view.findViewById(R.id.deliveryCounter);
            itemHolder.distance = (GarvoTiaTextView) view.findViewById(R.id.listItemMiles);
            itemHolder.timeText = (GarvoTiaTextView) view.findViewById(R.id.time_text);
            itemHolder.cashIcon = (ImageView) view.findViewById(R.id.cashIcon);
            itemHolder.noteIcon = (ImageView) view.findViewById(R.id.noteIcon);
            itemHolder.timeContainer = (RelativeLayout) view.findViewById(R.id.time_container);
            itemHolder.iconWrapper = (RelativeLayout) view.findViewById(R.id.icons_wrapper);

            // Landscape rows get a gray icon background, set only when a row is inflated.
            if(!deliveriesFragment.isPortrait()) {
                itemHolder.iconWrapper.setBackgroundColor(context.getResources().getColor(R.color.transparent_gray));
            }

            view.setTag(itemHolder);
        }

        Delivery currentDelivery = (Delivery) getGroup(groupPosition);
        ItemHolder currentItemHolder = (ItemHolder) view.getTag();

        currentItemHolder.name.setText(currentDelivery.getDinerName());
        currentItemHolder.address.setText(currentDelivery.getAddress());
        // Negative values mean the estimate has passed. For example, -7 is shown as 7 with "mins
        // late" on a red background.
        Long timeTillDelivery = getEstimatedTimeToDelivery(currentDelivery.getDeliveryEstimate());
        if(timeTillDelivery < 0) {
            timeTillDelivery = (timeTillDelivery * -1);
            currentItemHolder.timeContainer.setBackgroundColor(context.getResources().getColor(R.color.red));
            currentItemHolder.deliveryTime.setTextColor(context.getResources().getColor(R.color.white));
            currentItemHolder.deliveryTime.setText(Long.toString(timeTillDelivery));
            currentItemHolder.timeText.setText("mins late");
            currentItemHolder.timeText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            currentItemHolder.timeContainer.setBackgroundColor(context.getResources().getColor(R.color.transparent_gray));
            currentItemHolder.deliveryTime.setTextColor(context.getResources().getColor(R.color.black));
            currentItemHolder.deliveryTime.setText(Long.toString(timeTillDelivery));
            // In landscape the label starts on a new line, below the number.
            if(deliveriesFragment.isPortrait())
                currentItemHolder.timeText.setText("mins");
            else
                currentItemHolder.timeText.setText("\r\nmins");
            currentItemHolder.timeText.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Either the cash icon or the card icon is set on every bind, so a reused row never keeps
        // the previous delivery's icon.
        if(currentDelivery.isCash()) {
            currentItemHolder.cashIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_cash));
        } else {
            currentItemHolder.cashIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_cc));
        }

        // Only a null note hides the icon, so any non-null note, even an empty one, shows it.
        if(currentDelivery.getNote() == null) {
            currentItemHolder.noteIcon.setVisibility(View.GONE);
        } else {
            currentItemHolder.noteIcon.setVisibility(View.VISIBLE);
        }

        // The distance is computed by the delivery from the stored preferences, and " Mi" is
        // appended.
        currentItemHolder.distance.setText(currentDelivery.getDistance(preferences) + " Mi");
        return view;
    }

    /**
     * Whole minutes from now until deliveryTime, which must not be null. Integer division
     * truncates toward zero: 90 s ahead gives 1, 90 s past gives -1, and 30 s past gives 0, which
     * the row shows as on time.
     */
    public static Long getEstimatedTimeToDelivery(Date deliveryTime) {
        Calendar cal = Calendar.getInstance();
        return (deliveryTime.getTime() - cal.getTime().getTime()) / (60 * 1000);
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Shifts past the header, so position 1 is index 0. Position 0 would index -1, which is
        // why callers handle the header before calling this.
        return deliveries.get(groupPosition - 1);
    }

    @Override
    public int getGroupCount() {
        // A null or empty list yields no groups, not even the header. Otherwise there is one extra
        // group for the header.
        if (deliveries == null || deliveries.size() == 0) return 0;
        return deliveries.size() + 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The header gets id -1, and each delivery its own id, so an expanded row stays with its
        // delivery when the list changes.
        return groupPosition == 0 ? -1 : ((Delivery) getGroup(groupPosition)).getId();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Because there is only one panel, its tag ends up as the delivery whose child was drawn
        // last, and that is the delivery onClick acts on.
        Delivery delivery = (Delivery) getGroup(groupPosition);
        child.setTag(delivery);
        if(deliveriesFragment.isPortrait()) {
            // Only in portrait does the fragment zoom to the expanded delivery.
            deliveriesFragment.zoomOnDelivery(delivery);
        }
        return child;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Expanding any group resets the panel: main actions are shown, the status row is hidden,
        // and spinners and locks left by an earlier status tap are cleared.
        actionHolder.statusActionContainer.setVisibility(View.INVISIBLE);
        actionHolder.deliveryActions.setVisibility(View.VISIBLE);
        hideProgressSpinner();
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids come from getGroupId, and child ids equal the child position.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Uses the delivery bound to the panel in getChildView.
        Delivery deliveryClicked = (Delivery) child.getTag();

        switch (view.getId()) {
            // This case and order details cast the context to DriverActivity, so the adapter must
            // be created with that activity as its context.
            case R.id.btnContact:
                tracker.trackOrdersEventWithAction("ContactDiner");
                ((DriverActivity) context).startContactDinerActivity(deliveryClicked);
                break;

            case R.id.btnStatus:
                tracker.trackOrdersEventWithAction("MarkOrder");
                // Swaps the main actions for the status choices. INVISIBLE keeps each row's space,
                // so the panel's height stays the same.
                actionHolder.statusActionContainer.setVisibility(View.VISIBLE);
                actionHolder.deliveryActions.setVisibility(View.INVISIBLE);

                break;

            case R.id.btn_order_details:
                tracker.trackOrdersEventWithAction("OrderDetails");
                ((DriverActivity) context).startOrderDetailActivity(deliveryClicked);

                break;

            case R.id.out_for_delivery_to_unassign_btn:
                tracker.trackOrdersEventWithAction("MarkUnassigned");

                // Sends an update carrying the delivery id, the driver id and the new status
                // string through the fragment. The spinner stays up until the panel is reset on
                // the next group expansion.
                SimpleDelivery unassignStatusUpdate =
                        new SimpleDelivery(deliveryClicked.getId(), deliveryClicked.getDriverId(), "Unassigned");

                displayProgressSpinner(actionHolder.outForDeliveryToUnassignButton);
                deliveriesFragment.updateDeliveries(unassignStatusUpdate);
                break;

            case R.id.out_for_delivery_to_undeliverable_btn:
                tracker.trackOrdersEventWithAction("MarkUndeliverable");
                // Unlike the other two status choices, no update is built here; the fragment
                // starts a separate activity with the delivery.
                displayProgressSpinner(actionHolder.outForDeliveryToUndeliverableButton);
                deliveriesFragment.startUndeliverableActivity(deliveryClicked);
                break;

            case R.id.out_for_delivery_to_delivered_btn:
                tracker.trackOrdersEventWithAction("MarkDelivered");

                SimpleDelivery deliveredStatusUpdate =
                        new SimpleDelivery(deliveryClicked.getId(), deliveryClicked.getDriverId(), "Delivered");

                displayProgressSpinner(actionHolder.outForDeliveryToDeliveredButton);
                deliveriesFragment.updateDeliveries(deliveredStatusUpdate);
                break;
        }
    }

    /**
     * Expects child 0 of each status button to be the spinner and child 1 its label. It locks all
     * three status buttons, not only the tapped one, so a second status cannot be sent while one
     * is pending.
     */
    private void displayProgressSpinner(RelativeLayout statusButton) {
        statusButton.getChildAt(0).setVisibility(View.VISIBLE);
        statusButton.getChildAt(1).setVisibility(View.INVISIBLE);
        actionHolder.outForDeliveryToDeliveredButton.setClickable(false);
        actionHolder.outForDeliveryToUnassignButton.setClickable(false);
        actionHolder.outForDeliveryToUndeliverableButton.setClickable(false);
    }

    /**
     * Reverses displayProgressSpinner for all three status buttons at once, whichever one was
     * tapped.
     */
    private void hideProgressSpinner() {
        actionHolder.outForDeliveryToDeliveredButton.getChildAt(0).setVisibility(View.GONE);
        actionHolder.outForDeliveryToUnassignButton.getChildAt(0).setVisibility(View.GONE);
        actionHolder.outForDeliveryToUndeliverableButton.getChildAt(0).setVisibility(View.GONE);

        actionHolder.outForDeliveryToDeliveredButton.getChildAt(1).setVisibility(View.VISIBLE);
        actionHolder.outForDeliveryToUnassignButton.getChildAt(1).setVisibility(View.VISIBLE);
        actionHolder.outForDeliveryToUndeliverableButton.getChildAt(1).setVisibility(View.VISIBLE);

        actionHolder.outForDeliveryToDeliveredButton.setClickable(true);
        actionHolder.outForDeliveryToUnassignButton.setClickable(true);
        actionHolder.outForDeliveryToUndeliverableButton.setClickable(true);
    }

    /**
     * Views of the single shared action panel: the two swappable rows and the six buttons.
     */
    static class ActionHolder {
        LinearLayout deliveryActions;
        LinearLayout statusActionContainer;

        RelativeLayout contactButton;
        RelativeLayout statusButton;
        RelativeLayout orderDetailsButton;

        RelativeLayout outForDeliveryToDeliveredButton;
        RelativeLayout outForDeliveryToUndeliverableButton;
        RelativeLayout outForDeliveryToUnassignButton;
    }

    /**
     * Cached in each delivery row's tag, so a reused row skips the view lookups.
     */
    static class ItemHolder {
        GarvoTiaTextView name;
        GarvoTiaTextView address;
        GarvoTiaTextView distance;
        GarvoTiaTextView deliveryTime;
        GarvoTiaTextView timeText;
        ImageView cashIcon;
        ImageView noteIcon;
        RelativeLayout timeContainer;
        RelativeLayout iconWrapper;
    }
}
