/*
 * Binds a list of past deliveries to an expandable list. Each delivery is one collapsed row, and a
 * single shared action panel is the only child of whichever row is expanded. getGroupView fills a
 * recycled row from the Delivery at that position, while getChildView returns the same panel every
 * time after tagging it with the expanded delivery. onClick reads that tag to learn which delivery
 * a button acts on, then either opens another screen through the activity or hands a status change
 * to the fragment. Status-change buttons show a spinner and become unclickable until
 * onGroupExpanded resets the panel on the next expansion.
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

import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.R;
import com.garvotia.android.deliveryhub.activities.DriverActivity;
import com.garvotia.android.deliveryhub.analytics.Tracker;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.client.domain.schema.SimpleDelivery;
import com.garvotia.android.deliveryhub.fragments.DeliveryHistoryFragment;
import com.garvotia.android.deliveryhub.injection.GhInject;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts both as the list adapter and as the click listener for every button in the action panel, so
 * all button handling goes through onClick.
 */
public class DeliveryHistoryListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    private final Context context;
    /**
     * Backing list indexed by group position; the constructor keeps the caller's list reference
     * rather than copying it.
     */
    private final ArrayList<Delivery> deliveryHistory;
    private LayoutInflater inflater;
    /**
     * Views of the shared action panel, looked up once in buildChildView.
     */
    private ActionHolder actionHolder;
    /**
     * The one action panel shared by all groups; its tag carries the delivery the buttons
     * currently act on.
     */
    private View child;
    private DeliveryHubPreferences preferences;
    /**
     * Decides portrait versus landscape styling and receives both status-change requests and the
     * undeliverable flow.
     */
    private DeliveryHistoryFragment deliveryHistoryFragment;
    /**
     * Assigned from the application in the constructor; used to log which history action was
     * tapped.
     */
    @GhInject public Tracker tracker;

    /**
     * The context's application must be a DeliveryHubApplication. For the contact and order-detail
     * buttons the context itself must be a DriverActivity, since onClick casts it.
     */
    public DeliveryHistoryListAdapter(Context context, ArrayList<Delivery> deliveryHistory, DeliveryHistoryFragment deliveryHistoryFragment) {
        this.context = context;
        this.deliveryHistory = deliveryHistory;
        this.deliveryHistoryFragment = deliveryHistoryFragment;
        this.preferences = ((DeliveryHubApplication) context.getApplicationContext()).getPreferences();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so getChildView can hand the same view out for any group.
        this.child = inflater.inflate(R.layout.delivery_history_action_panel, null, false);
        tracker = ((DeliveryHubApplication) context.getApplicationContext()).getTracker();
        // Must follow the inflation above, because buildChildView looks up views inside child.
        buildChildView();
    }


    /**
     * Caches the panel's sections and buttons, and routes every button's click to this adapter's
     * onClick.
     */
    private void buildChildView() {
        actionHolder = new ActionHolder();
        actionHolder.deliveredStatusActions = (LinearLayout) child.findViewById(R.id.delivered_actions);
        actionHolder.undeliverableStatusActions = (LinearLayout) child.findViewById(R.id.undeliverable_actions);
        actionHolder.deliveryActions = (LinearLayout) child.findViewById(R.id.delivery_actions);
        actionHolder.contactButton = (RelativeLayout) child.findViewById(R.id.btnContact);
        actionHolder.statusButton = (RelativeLayout) child.findViewById(R.id.btnStatus);
        actionHolder.orderDetailsButton = (RelativeLayout) child.findViewById(R.id.btn_order_details);
        actionHolder.deliveredToDeliveringButton = (RelativeLayout) child.findViewById(R.id.delivered_to_delivering_btn);
        actionHolder.deliveredToUndeliverableButton = (RelativeLayout) child.findViewById(R.id.delivered_to_undeliverable_btn);
        actionHolder.undeliveredToDeliveredButton = (RelativeLayout) child.findViewById(R.id.undelivered_to_delivered_btn);
        actionHolder.undeliveredToDeliveringButton = (RelativeLayout) child.findViewById(R.id.undelivered_to_delivering_btn);
        actionHolder.undeliveredToUnassignButton = (RelativeLayout) child.findViewById(R.id.undelivered_to_unassign_btn);
        actionHolder.contactButton.setOnClickListener(this);
        actionHolder.statusButton.setOnClickListener(this);
        actionHolder.orderDetailsButton.setOnClickListener(this);
        actionHolder.deliveredToDeliveringButton.setOnClickListener(this);
        actionHolder.deliveredToUndeliverableButton.setOnClickListener(this);
        actionHolder.undeliveredToUnassignButton.setOnClickListener(this);
        actionHolder.undeliveredToDeliveredButton.setOnClickListener(this);
        actionHolder.undeliveredToDeliveringButton.setOnClickListener(this);
        // Placeholder tag until getChildView stores a Delivery; onClick casts the tag to Delivery.
        child.setTag(-1);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group, childPosition is 0, so every child id is 0.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every delivery row expands into exactly one child, the shared action panel.
        return 1;
    }

    /**
     * Reuses convertView when possible and caches its subviews in an ItemHolder tag. It then
     * rebinds every field from the delivery, so no value from a previously shown row is left
     * behind.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Row was not recycled, so get row from Layout and save properties the first time
        if (convertView == null || convertView.getId() != R.layout.delivery_list_item) {
            convertView = inflater.inflate(R.layout.delivery_list_item, parent, false);

            ItemHolder itemHolder = new ItemHolder();
            itemHolder.name = (GarvoTiaTextView) convertView.findViewById(R.id.listItemName);
            itemHolder.address = (GarvoTiaTextView) convertView.findViewById(R.id.listItemAddress);
            itemHolder.deliveryTime = (GarvoTiaTextView) convertView.findViewById(R.id.deliveryCounter);
            itemHolder.distance = (GarvoTiaTextView) convertView.findViewById(R.id.listItemMiles);
            itemHolder.cashIcon = (ImageView) convertView.findViewById(R.id.cashIcon);
            itemHolder.noteIcon = (ImageView) convertView.findViewById(R.id.noteIcon);
            itemHolder.undeliverableIcon = (ImageView) convertView.findViewById(R.id.undeliverable_icon);
            itemHolder.timeText = (GarvoTiaTextView) convertView.findViewById(R.id.time_text);
            itemHolder.timeContainer = (RelativeLayout) convertView.findViewById(R.id.time_container);
            itemHolder.amPmContainer = (LinearLayout) convertView.findViewById(R.id.am_pm_container);
            // Set only when the row is created; bind-time code changes just the individual AM and
            // PM markers.
            itemHolder.amPmContainer.setVisibility(View.VISIBLE);
            itemHolder.am = (GarvoTiaTextView) convertView.findViewById(R.id.am_text);
            itemHolder.pm = (GarvoTiaTextView) convertView.findViewById(R.id.pm_text);
            itemHolder.iconWrapper = (RelativeLayout) convertView.findViewById(R.id.icons_wrapper);

            // Landscape rows get a tinted icon area; portrait rows keep the layout's own
            // background.
            if(!deliveryHistoryFragment.isPortrait()) {
                itemHolder.iconWrapper.setBackgroundColor(context.getResources().getColor(R.color.transparent_gray));
            }

            convertView.setTag(itemHolder);
        }

        // Example: an end time of 2:30 in the afternoon formats as "02:30 PM". The first five
        // characters, "02:30", go to the counter, and substring(6) is "PM". The zero-padded "hh"
        // keeps the marker at index 6 for every hour.
        final SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.US);
        final Delivery currentDelivery = (Delivery) this.getGroup(groupPosition);
        final ItemHolder currentItemHolder = (ItemHolder) convertView.getTag();

        currentItemHolder.name.setText(currentDelivery.getDinerName());
        currentItemHolder.address.setText(currentDelivery.getAddress());
        String time = formatter.format(currentDelivery.getEndDateTime().getTime());
        currentItemHolder.deliveryTime.setText(time.substring(0, 5));

        // The US locale gives "AM" or "PM" whatever the device's locale. Portrait hides the unused
        // marker; landscape keeps both and greys out the unused one.
        if(deliveryHistoryFragment.isPortrait()) {
            currentItemHolder.am.setVisibility((time.substring(6).equals("AM")) ? View.VISIBLE : View.GONE);
            currentItemHolder.pm.setVisibility((time.substring(6).equals("PM")) ? View.VISIBLE : View.GONE);
        } else {
            currentItemHolder.am.setTextColor((time.substring(6).equals("AM")) ? context.getResources().getColor(R.color.black) : context.getResources().getColor(R.color.light_gray));
            currentItemHolder.pm.setTextColor((time.substring(6).equals("PM")) ? context.getResources().getColor(R.color.black) : context.getResources().getColor(R.color.light_gray));
        }

        // Applied on every bind, not just at creation, so recycled rows always get this style.
        currentItemHolder.timeText.setVisibility(View.GONE);
        currentItemHolder.timeContainer.setBackgroundColor(context.getResources().getColor(R.color.transparent_gray));

        if (currentDelivery.isCash())
            currentItemHolder.cashIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_cash));
        else
            currentItemHolder.cashIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_cc));

        // Any non-null note, even an empty one, shows the note icon.
        if (currentDelivery.getNote() == null) {
            currentItemHolder.noteIcon.setVisibility(View.GONE);
        } else {
            currentItemHolder.noteIcon.setVisibility(View.VISIBLE);
        }

        // Exact, case-sensitive match on the status string; any other status hides the icon.
        if (currentDelivery.getStatus().equals("Undeliverable")) {
            currentItemHolder.undeliverableIcon.setVisibility(View.VISIBLE);
        } else {
            currentItemHolder.undeliverableIcon.setVisibility(View.GONE);
        }

        // The distance is computed with the stored preferences and shown with a " Mi" suffix.
        currentItemHolder.distance.setText(currentDelivery.getDistance(preferences) + " Mi");

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return deliveryHistory.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return deliveryHistory.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The delivery's own id, so an expanded row stays with its delivery when the list changes.
        return ((Delivery) getGroup(groupPosition)).getId();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Overwrites the panel's tag with the delivery being expanded. Because the panel is
        // shared, the last group asked for its child decides which delivery the buttons act on.
        this.child.setTag(getGroup(groupPosition));
        return this.child;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Holds because getGroupId returns delivery ids rather than positions.
        return true;
    }

    /**
     * The shared panel keeps whatever state the last expansion left behind. This restores the main
     * action row, hides both status submenus and clears any spinner before the list's own
     * expansion handling runs.
     */
    public void onGroupExpanded(int groupPosition) {
        actionHolder.undeliverableStatusActions.setVisibility(View.GONE);
        actionHolder.deliveredStatusActions.setVisibility(View.GONE);
        actionHolder.deliveryActions.setVisibility(View.VISIBLE);
        hideProgressSpinner();
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Logs each tap, then dispatches by button id. Contact and order details open screens through
     * the activity. The status button swaps in the submenu for the delivery's current status, and
     * the remaining buttons request a status change.
     */
    public void onClick(View view) {
        final Delivery deliveryClicked = (Delivery) this.child.getTag();
        switch(view.getId()) {
            case R.id.btnContact :
                tracker.trackHistoryEventWithAction("ContactDiner");
                ((DriverActivity) this.context).startContactDinerActivity(deliveryClicked);
                break;
            case R.id.btnStatus :
                // A "Delivered" delivery gets the delivered submenu; any other status gets the
                // undeliverable submenu, and the main action row is hidden either way.
                tracker.trackHistoryEventWithAction("MarkOrder");
                actionHolder.deliveryActions.setVisibility(View.GONE);
                if(deliveryClicked.getStatus().equals("Delivered")) {
                    actionHolder.deliveredStatusActions.setVisibility(View.VISIBLE);
                    actionHolder.undeliverableStatusActions.setVisibility(View.GONE);
                } else {
                    actionHolder.deliveredStatusActions.setVisibility(View.GONE);
                    actionHolder.undeliverableStatusActions.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_order_details :
                tracker.trackHistoryEventWithAction("OrderDetail");
                ((DriverActivity) this.context).startOrderDetailActivity(deliveryClicked);
                break;
            case R.id.delivered_to_delivering_btn :
                tracker.trackHistoryEventWithAction("MarkOutForDelivery");
                // The change request carries the delivery id, the current driver from preferences
                // and the target status; the fragment performs the update.
                SimpleDelivery deliveredToDelivering = new SimpleDelivery(deliveryClicked.getId(), preferences.getDriverId(), "OutForDelivery");
                displayProgressSpinner(actionHolder.deliveredToDeliveringButton);
                deliveryHistoryFragment.updateDeliveries(deliveredToDelivering);
                break;
            case R.id.delivered_to_undeliverable_btn :
                tracker.trackHistoryEventWithAction("MarkUndeliverable");
                // Unlike the other status buttons, this one hands the delivery to the fragment's
                // undeliverable flow instead of building a change request here.
                displayProgressSpinner(actionHolder.deliveredToUndeliverableButton);
                deliveryHistoryFragment.startUndeliverableActivity(deliveryClicked);
                break;
            case R.id.undelivered_to_delivering_btn :
                tracker.trackHistoryEventWithAction("MarkOutForDelivery");
                SimpleDelivery undeliveredToDelivering = new SimpleDelivery(deliveryClicked.getId(), preferences.getDriverId(), "OutForDelivery");
                displayProgressSpinner(actionHolder.undeliveredToDeliveringButton);
                deliveryHistoryFragment.updateDeliveries(undeliveredToDelivering);
                break;
            case R.id.undelivered_to_unassign_btn :
                tracker.trackHistoryEventWithAction("MarkUnassigned");
                SimpleDelivery undeliveredToUnassigned = new SimpleDelivery(deliveryClicked.getId(), preferences.getDriverId(), "Unassigned");
                displayProgressSpinner(actionHolder.undeliveredToUnassignButton);
                deliveryHistoryFragment.updateDeliveries(undeliveredToUnassigned);
                break;
            case R.id.undelivered_to_delivered_btn :
                tracker.trackHistoryEventWithAction("MarkDelivered");
                SimpleDelivery undeliveredToDelivered = new SimpleDelivery(deliveryClicked.getId(), preferences.getDriverId(), "Delivered");
                displayProgressSpinner(actionHolder.undeliveredToDeliveredButton);
                deliveryHistoryFragment.updateDeliveries(undeliveredToDelivered);
                break;
        }
    }

    /**
     * Shows the tapped button's first child and hides its second while keeping that child's space.
     * It disables all five status-change buttons, so no further change can start until
     * hideProgressSpinner runs; the contact, status and order-details buttons stay clickable.
     */
    private void displayProgressSpinner(RelativeLayout statusButton) {
        statusButton.getChildAt(0).setVisibility(View.VISIBLE);
        statusButton.getChildAt(1).setVisibility(View.INVISIBLE);
        actionHolder.deliveredToDeliveringButton.setClickable(false);
        actionHolder.deliveredToUndeliverableButton.setClickable(false);
        actionHolder.undeliveredToDeliveringButton.setClickable(false);
        actionHolder.undeliveredToDeliveredButton.setClickable(false);
        actionHolder.undeliveredToUnassignButton.setClickable(false);
    }

    /**
     * Reverses displayProgressSpinner for all five status buttons at once; within this class,
     * onGroupExpanded is its only caller.
     */
    private void hideProgressSpinner() {
        actionHolder.deliveredToDeliveringButton.getChildAt(0).setVisibility(View.GONE);
        actionHolder.deliveredToUndeliverableButton.getChildAt(0).setVisibility(View.GONE);
        actionHolder.undeliveredToDeliveringButton.getChildAt(0).setVisibility(View.GONE);
        actionHolder.undeliveredToDeliveredButton.getChildAt(0).setVisibility(View.GONE);
        actionHolder.undeliveredToUnassignButton.getChildAt(0).setVisibility(View.GONE);
        actionHolder.deliveredToDeliveringButton.getChildAt(1).setVisibility(View.VISIBLE);
        actionHolder.deliveredToUndeliverableButton.getChildAt(1).setVisibility(View.VISIBLE);
        actionHolder.undeliveredToDeliveringButton.getChildAt(1).setVisibility(View.VISIBLE);
        actionHolder.undeliveredToDeliveredButton.getChildAt(1).setVisibility(View.VISIBLE);
        actionHolder.undeliveredToUnassignButton.getChildAt(1).setVisibility(View.VISIBLE);
        actionHolder.deliveredToDeliveringButton.setClickable(true);
        actionHolder.deliveredToUndeliverableButton.setClickable(true);
        actionHolder.undeliveredToDeliveringButton.setClickable(true);
        actionHolder.undeliveredToDeliveredButton.setClickable(true);
        actionHolder.undeliveredToUnassignButton.setClickable(true);
    }

    /**
     * Cached views of the shared action panel: the main action row and two status submenus,
     * toggled so that one of them is visible after an expansion or a status tap, plus every
     * button.
     */
    static class ActionHolder {
        LinearLayout deliveredStatusActions;
        LinearLayout undeliverableStatusActions;
        LinearLayout deliveryActions;
        RelativeLayout contactButton;
        RelativeLayout statusButton;
        RelativeLayout orderDetailsButton;
        RelativeLayout deliveredToDeliveringButton;
        RelativeLayout deliveredToUndeliverableButton;
        RelativeLayout undeliveredToDeliveredButton;
        RelativeLayout undeliveredToDeliveringButton;
        RelativeLayout undeliveredToUnassignButton;
    }

    /**
     * Per-row view cache, stored as each group row's tag so that rebinding avoids repeated
     * findViewById lookups.
     */
    static class ItemHolder {
        GarvoTiaTextView name;
        GarvoTiaTextView address;
        GarvoTiaTextView distance;
        GarvoTiaTextView deliveryTime;
        GarvoTiaTextView am;
        GarvoTiaTextView pm;
        LinearLayout amPmContainer;
        RelativeLayout timeContainer;
        RelativeLayout iconWrapper;
        GarvoTiaTextView timeText;
        ImageView noteIcon;
        ImageView cashIcon;
        ImageView undeliverableIcon;
    }
}
