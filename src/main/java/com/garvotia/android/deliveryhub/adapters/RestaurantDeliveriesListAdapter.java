/*
 * Feeds an expandable list that shows a restaurant's deliveries in two sections, the ones assigned
 * to the driver and the ones up for grabs, each led by a header row that shows its count.
 * getGroupCount lays out the flat group positions and stores the header positions and header
 * count, which getGroup, getGroupView and getChildrenCount then read, so it has to run after the
 * lists change and before those methods. Each delivery row has one child, and every child is the
 * same inflated action panel, retagged with the delivery it sits under. onClick reads that tag,
 * logs an analytics event, and then either opens a contact or detail screen on the DriverActivity
 * or sends a status change through the fragment while a spinner shows on the tapped button.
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
import com.garvotia.android.deliveryhub.fragments.RestaurantFragment;
import com.garvotia.android.deliveryhub.injection.GhInject;
import com.garvotia.android.deliveryhub.location.DeliveryHubPreferences;
import com.garvotia.android.deliveryhub.widget.GarvoTiaTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RestaurantDeliveriesListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	/**
	 * Cast to DriverActivity in onClick, so the contact and order detail buttons need this adapter
	 * to be built with that activity.
	 */
	private final Context context;

	private LayoutInflater inflater;

	/**
	 * Both lists are held by reference, so the adapter shows whatever they contain the next time
	 * getGroupCount runs.
	 */
	private final ArrayList<Delivery> assignedDeliveries;
	private final ArrayList<Delivery> unassignedDeliveries;

	private RestaurantFragment restaurantFragment;
	/**
	 * Number of header rows, from 0 to 2, recounted from zero on each getGroupCount call.
	 */
	private int headerCount;
	/**
	 * Marks a section with no header; no group position is negative, so this value never matches a
	 * row.
	 */
	private static final int NO_HEADER = -1;
	/**
	 * Flat group positions of the two section headers, or NO_HEADER when that section is empty.
	 */
	private int unassignedHeaderPos;
	private int assignedHeaderPos;
	/**
	 * The single action panel shared by every delivery row; its tag holds the delivery it was last
	 * bound to.
	 */
	private View child;

	/**
	 * Also set directly in the constructor from the application, so it holds a tracker even
	 * without injection.
	 */
	@GhInject
	public Tracker tracker;
	private final DeliveryHubPreferences preferences;
	private ActionHolder actionHolder;

	public RestaurantDeliveriesListAdapter( Context context, ArrayList<Delivery> assignedDeliveries, ArrayList<Delivery> unassignedDeliveries, RestaurantFragment restaurantFragment ) {
		this.context = context;
		this.assignedDeliveries = assignedDeliveries;
		this.unassignedDeliveries = unassignedDeliveries;
		this.restaurantFragment = restaurantFragment;
		preferences = ( ( DeliveryHubApplication ) context.getApplicationContext() ).getPreferences();
		inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflated once with no parent; getChildView returns this same view for every expanded
		// row.
		child = inflater.inflate( R.layout.restaurant_deliveries_action_panel, null, false );
		tracker = ( ( DeliveryHubApplication ) context.getApplicationContext() ).getTracker();
		buildChildView();
	}

	/**
	 * Looks up the panel's sections and buttons once and routes every button's clicks to onClick,
	 * which tells them apart by view id.
	 */
	private void buildChildView() {
		actionHolder = new ActionHolder();
		actionHolder.deliveryActions = ( LinearLayout ) child.findViewById( R.id.delivery_actions );
		actionHolder.assignedStatusActions = ( LinearLayout ) child.findViewById( R.id.assigned_actions );
		actionHolder.unassignedStatusActions = ( LinearLayout ) child.findViewById( R.id.unassigned_actions );
		actionHolder.contactButton = ( RelativeLayout ) child.findViewById( R.id.btnContact );
		actionHolder.statusButton = ( RelativeLayout ) child.findViewById( R.id.btnStatus );
		actionHolder.orderDetailsButton = ( RelativeLayout ) child.findViewById( R.id.btn_order_details );
		actionHolder.unassignedToAssignButton = ( RelativeLayout ) child.findViewById( R.id.unassigned_to_assign_btn );
		actionHolder.assignedToDeliveringButton = ( RelativeLayout ) child.findViewById( R.id.assigned_to_delivering_btn );
		actionHolder.assignedToUnassignedButton = ( RelativeLayout ) child.findViewById( R.id.assigned_to_unassign_btn );
		actionHolder.contactButton.setOnClickListener( this );
		actionHolder.statusButton.setOnClickListener( this );
		actionHolder.orderDetailsButton.setOnClickListener( this );
		actionHolder.unassignedToAssignButton.setOnClickListener( this );
		actionHolder.assignedToDeliveringButton.setOnClickListener( this );
		actionHolder.assignedToUnassignedButton.setOnClickListener( this );
		// The tag holds NO_HEADER until getChildView replaces it with a delivery.
		child.setTag( NO_HEADER );
	}

	private void setUnassignedHeaderPosition( int unassignedPosition ) {
		unassignedHeaderPos = unassignedPosition;
	}

	private void setAssignedHeaderPosition( int assignedPosition ) {
		assignedHeaderPos = assignedPosition;
	}

	@Override
	public Object getChild( int groupPosition, int childPosition ) {
		return null;
	}

	@Override
	public long getChildId( int groupPosition, int childPosition ) {
		// Each group has at most one child, so this is always 0.
		return childPosition;
	}

	@Override
	public int getChildrenCount( int groupPosition ) {
		// Position 0 is always a header whenever either list has entries, and headers get no
		// child. For example, with 2 assigned and 3 unassigned, rows 0 and 3 give 0 and every
		// other row gives 1.
		if (groupPosition != 0 && groupPosition != unassignedHeaderPos){
			return 1;
		}
		return 0;
	}

	@Override
	public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent ) {
		// Header checks come first so that getGroup is never called for a header row; NO_HEADER
		// never equals a real position.
		if( assignedHeaderPos == groupPosition ) {
			return buildAssignedDeliveryHeader();
		}
		else if( unassignedHeaderPos == groupPosition ) {
			return buildUnassignedDeliveryHeader();
		}
		else {
			return buildDeliveryItem( convertView, groupPosition, parent );
		}
	}

	/**
	 * Headers are inflated fresh on every call rather than recycled. A count of 1 gives "1 Order
	 * Assigned to You", and 2 gives "2 Orders Assigned to You".
	 */
	View buildAssignedDeliveryHeader(){
		final View assignedHeader = inflater.inflate( R.layout.delivery_list_item_header, null, false );
		final TextView assignedDeliveryHeader = ( TextView ) assignedHeader.findViewById( R.id.my_orders_count );
		int orderCount = assignedDeliveries.size();
		if( orderCount > 1 ) {
			assignedDeliveryHeader.setText( orderCount + " Orders Assigned to You" );
		} else {
			assignedDeliveryHeader.setText( orderCount + " Order Assigned to You" );
		}
		return assignedHeader;
	}

	/**
	 * Same shape as the assigned header, using its own layout and the unassigned count.
	 */
	View buildUnassignedDeliveryHeader(){
		final View unassignedHeader;
		int orderCount;
		final TextView unassignedDeliveryHeader;
		unassignedHeader = inflater.inflate( R.layout.unassigned_delivery_list_item_header, null, false );
		unassignedDeliveryHeader = ( TextView ) unassignedHeader.findViewById( R.id.my_orders_count );
		orderCount = unassignedDeliveries.size();
		if( orderCount > 1 ) {
			unassignedDeliveryHeader.setText( orderCount + " Orders Up for Grabs" );
		} else {
			unassignedDeliveryHeader.setText( orderCount + " Order Up for Grabs" );
		}
		return unassignedHeader;
	}

	/**
	 * Fills a delivery row, using the ItemHolder stored in the view's tag to avoid repeated view
	 * lookups.
	 */
	View buildDeliveryItem( View convertView, int groupPosition , ViewGroup parent){
		ItemHolder itemHolder;

		if( convertView != null && convertView.getId() == R.layout.delivery_list_item ) {
			itemHolder = ( ItemHolder ) convertView.getTag();
		}//create a view if we don't have one already
		else {
			// Inflated against the parent without attaching, so the row gets that parent's layout
			// params; the holder then caches each child view.
			convertView = inflater.inflate( R.layout.delivery_list_item, parent, false );
			itemHolder = new ItemHolder();
			itemHolder.name = ( GarvoTiaTextView ) convertView.findViewById( R.id.listItemName );
			itemHolder.address = ( GarvoTiaTextView ) convertView.findViewById( R.id.listItemAddress );
			itemHolder.deliveryTime = ( GarvoTiaTextView ) convertView.findViewById( R.id.deliveryCounter );
			itemHolder.distance = ( GarvoTiaTextView ) convertView.findViewById( R.id.listItemMiles );
			itemHolder.cashIcon = ( ImageView ) convertView.findViewById( R.id.cashIcon );
			itemHolder.noteIcon = ( ImageView ) convertView.findViewById( R.id.noteIcon );
			itemHolder.timeText = ( GarvoTiaTextView ) convertView.findViewById( R.id.time_text );
			itemHolder.timeContainer = ( RelativeLayout ) convertView.findViewById( R.id.time_container );
			itemHolder.amPmContainer = ( LinearLayout ) convertView.findViewById( R.id.am_pm_container );
			itemHolder.amPmContainer.setVisibility( View.VISIBLE );
			itemHolder.am = ( GarvoTiaTextView ) convertView.findViewById( R.id.am_text );
			itemHolder.pm = ( GarvoTiaTextView ) convertView.findViewById( R.id.pm_text );
			itemHolder.iconWrapper = ( RelativeLayout ) convertView.findViewById( R.id.icons_wrapper );
			// In landscape the icon strip gets a gray backing, which is set only once, when the
			// row is created.
			if( !restaurantFragment.isPortrait() ) {
				itemHolder.iconWrapper.setBackgroundColor( context.getResources().getColor( R.color.transparent_gray ) );
			}
			convertView.setTag( itemHolder );
		}
		SimpleDateFormat formatter = new SimpleDateFormat( "hh:mm a", Locale.US );
		// Depends on the header fields that getGroupCount last set.
		Delivery currentDelivery = ( Delivery ) getGroup( groupPosition );
		ItemHolder currentItemHolder = ( ItemHolder ) convertView.getTag();
		//update the view with the delivery data
		currentItemHolder.name.setText( currentDelivery.getDinerName() );
		currentItemHolder.address.setText( currentDelivery.getAddress() );
		// "hh:mm a" gives for example "07:45 PM". The first five characters are the clock time,
		// and from index 6 on is the marker compared with "AM" or "PM". The US locale gives that
		// marker text whatever the device's locale.
		String time = formatter.format( currentDelivery.getDeliveryEstimate().getTime() );
		currentItemHolder.deliveryTime.setText( time.substring( 0, 5 ) );
		// Portrait shows only the matching AM or PM label. Landscape keeps both labels and colours
		// the matching one black and the other light gray.
		if( restaurantFragment.isPortrait() ) {
			currentItemHolder.am.setVisibility( time.substring( 6 ).equals( "AM" )? View.VISIBLE : View.GONE );
			currentItemHolder.pm.setVisibility( time.substring( 6 ).equals( "PM" ) ? View.VISIBLE : View.GONE );
		} else {
			currentItemHolder.am.setTextColor( time.substring( 6 ).equals( "AM" ) ? context.getResources().getColor( R.color.black ) : context.getResources().getColor( R.color.light_gray ) );
			currentItemHolder.pm.setTextColor( time.substring( 6 ).equals( "PM" ) ? context.getResources().getColor( R.color.black ) : context.getResources().getColor( R.color.light_gray ) );
		}
		currentItemHolder.timeText.setVisibility( View.GONE );
		currentItemHolder.timeContainer.setBackgroundColor( context.getResources().getColor( R.color.transparent_gray ) );
		// Cash orders show the cash icon; all others show the card icon.
		if( currentDelivery.isCash() ) {
			currentItemHolder.cashIcon.setImageDrawable( context.getResources().getDrawable( R.drawable.icon_cash ) );
		} else {
			currentItemHolder.cashIcon.setImageDrawable( context.getResources().getDrawable( R.drawable.icon_cc ) );
		}
		// The note icon shows for any non-null note, including an empty one.
		if( currentDelivery.getNote() == null ) {
			currentItemHolder.noteIcon.setVisibility( View.GONE );
		} else {
			currentItemHolder.noteIcon.setVisibility( View.VISIBLE );
		}
		// The distance is worked out from the stored preferences and shown with a " Mi" suffix.
		currentItemHolder.distance.setText( currentDelivery.getDistance( preferences ) + " Mi" );
		return convertView;
	}

	@Override
	public void onGroupExpanded( int groupPosition ) {
		// Each expansion resets the shared panel to its main action row and restores the status
		// buttons from any earlier spinner, so a new row never opens mid-update.
		actionHolder.assignedStatusActions.setVisibility( View.GONE );
		actionHolder.unassignedStatusActions.setVisibility( View.GONE );
		actionHolder.deliveryActions.setVisibility( View.VISIBLE );
		hideProgressSpinner();
		super.onGroupExpanded( groupPosition );
	}

	@Override
	public Object getGroup( int groupPosition ) {
		// Maps a flat position to a list entry. With 2 assigned and 3 unassigned, headerCount is 2
		// and the unassigned header is at 3, so position 1 gives assigned index 0 and position 4
		// gives unassigned 4 - 2 - 2 = 0. If only assigned exist, position 1 minus headerCount 1
		// gives index 0.
		return unassignedDeliveries.size() == 0 ? assignedDeliveries.get( groupPosition - headerCount ) : groupPosition < unassignedHeaderPos ? assignedDeliveries.get( groupPosition - 1 ) : groupPosition > unassignedHeaderPos ? unassignedDeliveries.get( groupPosition - assignedDeliveries.size() - headerCount ) : null;
	}

	@Override
	public int getGroupCount() {
		// Reset so that repeated calls do not keep adding to the count.
		headerCount = 0;
		if( assignedDeliveries.size() > 0 ) {
			setAssignedHeaderPosition( headerCount );
			headerCount++;
		} else {
			setAssignedHeaderPosition( NO_HEADER );
		}
		if( unassignedDeliveries.size() > 0 ) {
			// The unassigned header follows every assigned row plus the assigned header. With 2
			// assigned it lands at 3; with none it lands at 0.
			setUnassignedHeaderPosition( assignedDeliveries.size() + headerCount );
			headerCount++;
		} else {
			setUnassignedHeaderPosition( NO_HEADER );
		}
		// With 2 assigned and 3 unassigned this gives 2 + 3 + 2 = 7 rows.
		return assignedDeliveries.size() + unassignedDeliveries.size() + headerCount;
	}

	@Override
	public long getGroupId( int groupPosition ) {
		// Headers get negative ids and each delivery its own id, so an expanded row stays with its
		// delivery when the lists change.
		return groupPosition == assignedHeaderPos || groupPosition == unassignedHeaderPos ? -1 - groupPosition : ( ( Delivery ) getGroup( groupPosition ) ).getId();
	}

	@Override
	public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent ) {
		// Retagging on each bind points the panel's buttons at the delivery for this group.
		child.setTag( getGroup( groupPosition ) );
		return child;
	}

	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition ) {
		return true;

	}

	@Override
	public boolean hasStableIds() {
		// Relies on getGroupId keeping headers negative and deliveries at their own ids.
		return true;
	}

	/**
	 * Caches one delivery row's child views so they can be reached through the row's tag.
	 */
	static class ItemHolder {
		GarvoTiaTextView name, address, deliveryTime, am, pm, timeText, distance;
		ImageView cashIcon, noteIcon;
		RelativeLayout timeContainer, iconWrapper;
		LinearLayout amPmContainer;
	}

	@Override
	public void onClick( View v ) {
		// The delivery last bound by getChildView.
		Delivery deliveryClicked = ( Delivery ) child.getTag();
		switch( v.getId() ) {
		case R.id.btnContact:
			tracker.trackRestaurantEventWithAction( "ContactDiner" );
			( ( DriverActivity ) context ).startContactDinerActivity( deliveryClicked );
			break;
		case R.id.btnStatus:
			tracker.trackRestaurantEventWithAction( "MarkOrder" );
			actionHolder.deliveryActions.setVisibility( View.GONE );
			// A delivery in the "Assigned" status gets the move-to-delivering and unassign
			// choices; any other status gets the assign choice.
			if( deliveryClicked.getStatus().equals( "Assigned" ) ) {
				actionHolder.assignedStatusActions.setVisibility( View.VISIBLE );
				actionHolder.unassignedStatusActions.setVisibility( View.GONE );
			}
			else {
				actionHolder.assignedStatusActions.setVisibility( View.GONE );
				actionHolder.unassignedStatusActions.setVisibility( View.VISIBLE );
			}
			break;
		case R.id.btn_order_details:
			tracker.trackRestaurantEventWithAction( "OrderDetail" );
			( ( DriverActivity ) context ).startOrderDetailActivity( deliveryClicked );
			break;
		case R.id.assigned_to_unassign_btn:
			tracker.trackRestaurantEventWithAction( "MarkUnassigned" );
			// Each status button sends the delivery id, this driver's id from preferences and the
			// target status to the fragment, showing the spinner first.
			SimpleDelivery assignedToUnassigned = new SimpleDelivery( deliveryClicked.getId(), preferences.getDriverId(), "Unassigned" );
			displayProgressSpinner( actionHolder.assignedToUnassignedButton );
			restaurantFragment.updateDeliveries( assignedToUnassigned );
			break;
		case R.id.assigned_to_delivering_btn:
			tracker.trackRestaurantEventWithAction( "MarkOutForDelivery" );
			SimpleDelivery assignedToDelivering = new SimpleDelivery( deliveryClicked.getId(), preferences.getDriverId(), "OutForDelivery" );
			displayProgressSpinner( actionHolder.assignedToDeliveringButton );
			restaurantFragment.updateDeliveries( assignedToDelivering );
			break;
		case R.id.unassigned_to_assign_btn:
			tracker.trackRestaurantEventWithAction( "MarkAssigned" );
			SimpleDelivery unassignedToAssign = new SimpleDelivery( deliveryClicked.getId(), preferences.getDriverId(), "Assigned" );
			displayProgressSpinner( actionHolder.unassignedToAssignButton );
			restaurantFragment.updateDeliveries( unassignedToAssign );
			break;
		}
	}


	/**
	 * Holds the views of the shared action panel; one instance is built in the constructor.
	 */
	static class ActionHolder {
		LinearLayout deliveryActions, assignedStatusActions, unassignedStatusActions;
		RelativeLayout contactButton, statusButton, orderDetailsButton, assignedToUnassignedButton, assignedToDeliveringButton, unassignedToAssignButton;
	}

	/**
	 * Display progress spinner during server communication for status updates.
	 * @param statusButton
	 * - button clicked to initiate status update
	 */
	private void displayProgressSpinner( RelativeLayout statusButton ) {
		// Assumes each status button holds its spinner at child 0 and its label at child 1. All
		// three status buttons stop taking clicks until hideProgressSpinner runs.
		statusButton.getChildAt( 0 ).setVisibility( View.VISIBLE );
		statusButton.getChildAt( 1 ).setVisibility( View.INVISIBLE );
		actionHolder.assignedToUnassignedButton.setClickable( false );
		actionHolder.assignedToDeliveringButton.setClickable( false );
		actionHolder.unassignedToAssignButton.setClickable( false );
	}

	/** Hide progress spinner and display button text. */
	private void hideProgressSpinner() {
		// Restores all three buttons at once, whichever one started an update.
		actionHolder.assignedToUnassignedButton.getChildAt( 0 ).setVisibility( View.GONE );
		actionHolder.assignedToDeliveringButton.getChildAt( 0 ).setVisibility( View.GONE );
		actionHolder.unassignedToAssignButton.getChildAt( 0 ).setVisibility( View.GONE );
		actionHolder.assignedToUnassignedButton.getChildAt( 1 ).setVisibility( View.VISIBLE );
		actionHolder.assignedToDeliveringButton.getChildAt( 1 ).setVisibility( View.VISIBLE );
		actionHolder.unassignedToAssignButton.getChildAt( 1 ).setVisibility( View.VISIBLE );
		actionHolder.assignedToUnassignedButton.setClickable( true );
		actionHolder.assignedToDeliveringButton.setClickable( true );
		actionHolder.unassignedToAssignButton.setClickable( true );
	}
}
