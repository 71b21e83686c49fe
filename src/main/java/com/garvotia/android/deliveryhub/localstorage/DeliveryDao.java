/*
 * Keeps deliveries in a local SQLite table, one row per delivery id, and maps rows to Delivery
 * objects and back. save replaces a row by deleting and then inserting, while update changes only
 * the driver and the status. The retrieve methods select by driver and status strings, order by
 * delivery estimate and pass the cursor to buildList. Timestamps are stored as milliseconds since
 * the epoch and flags as the strings Y or N, and the read paths convert them back the same way.
 * The readers rely on COLUMNS listing the columns in the order of the indexes they read.
 */
package com.garvotia.android.deliveryhub.localstorage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garvotia.android.deliveryhub.DeliveryHubApplication;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;
import com.garvotia.android.deliveryhub.util.GhLog;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Singleton
public class DeliveryDao extends SQLiteOpenHelper {
	
    public static final String TAG = "DeliveryDao";
    
    private static final String DATABASE_NAME = "GH.DeliveryHub";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops the table, so every stored
     * delivery is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "dhub_delivery";
    /**
     * Projection for every query. getDelivery and buildList read by position: index 0 is id, 9 to
     * 13 are the timestamps and 17 to 19 the Y/N flags. Reordering this array means changing those
     * indexes too.
     */
    private static final String[] COLUMNS = { 
            "id",
            "status",
            "driver_id", 
            "order_id",
            "diner_name",
            "cross_street",
            "lat",
            "lng",
            "address",
            "order_date_time",
            "create_date_time",
            "delivery_estimate",
            "end_date_time",
            "out_for_delivery_date_time",            
            "phone",
            "total",
            "note",
            "cash",
            "cash_tip",
            "green"
                                            };
    @Inject
    public DeliveryDao(DeliveryHubApplication app) {
    	// A null cursor factory means default cursors; SQLiteOpenHelper opens or creates the file
    	// only on the first getWritableDatabase call.
    	super(app, DATABASE_NAME, null, DATABASE_VERSION);
    	GhLog.d(TAG, "Creating delivery dao.  App reference is: " + app);
    }
	    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database file is first created. SQLite doesn't
		// enforce these declared types: the timestamp columns hold longs, and the boolean columns
		// hold the strings Y and N written by save.
		String sql = "create table "
				+ TABLE_NAME
				+ "("
				+ "  id integer primary key, "
				+ "  status varchar(50), "
				+ "  driver_id integer, "
				+ "  order_id integer, "
                + "  diner_name varchar(100), "
                + "  cross_street varchar(100), "
				+ "  lat float, "
				+ "  lng float, "
                + "  address varchar(200), "
                + "  order_date_time timestamp, "
				+ "  create_date_time timestamp, "
				+ "  delivery_estimate timestamp, "
				+ "  end_date_time timestamp, "
				+ "  out_for_delivery_date_time timestamp, "
				+ "  phone varchar(15), "
                + "  total double, "
				+ "  note text, "
				+ "  cash boolean, "
				+ "  cash_tip boolean, "
				+ "  green boolean "
				+ ")";
		db.execSQL(sql);
				
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// TODO Branch on old and new
		db.execSQL("drop table " + TABLE_NAME);
		// Recreates an empty table after the drop, so an upgrade discards every row.
		onCreate(db);
	}

	// TODO PERFORMANCE Status should be an enumized integer field
	public void save(Delivery delivery) {
		GhLog.d(TAG, "About to save delivery");
		SQLiteDatabase db = getWritableDatabase();
		GhLog.d(TAG, "I have a writeable database");
		// Deleting the id first makes the insert act as insert-or-replace: a delivery saved twice
		// leaves one row holding the latest values.
		db.delete(TABLE_NAME, "id = ?", new String[] { String.valueOf(delivery.getId()) });
		GhLog.d(TAG, "The delete has been run");
		ContentValues values = new ContentValues();
		values.put("id", delivery.getId());
		values.put("status", delivery.getStatus());
		values.put("driver_id", delivery.getDriverId());
		values.put("order_id", delivery.getOrderId());
        values.put("diner_name", delivery.getDinerName());
        values.put("cross_street", delivery.getCrossStreet());
        values.put("lat", delivery.getLat());
        values.put("lng", delivery.getLng());
        values.put("address", delivery.getAddress());
        // A null date is left out of the values, so its column stays NULL and getTimestamp reads
        // it back as null rather than as epoch zero.
        if (delivery.getOrderDateTime() != null) {
            values.put("order_date_time", delivery.getOrderDateTime().getTime());
        } 
        if (delivery.getCreateDateTime() != null) {
            values.put("create_date_time", delivery.getCreateDateTime().getTime());
        }
        if (delivery.getDeliveryEstimate() != null) {
            values.put("delivery_estimate", delivery.getDeliveryEstimate().getTime());
        }
        if (delivery.getEndDateTime() != null) {
            values.put("end_date_time", delivery.getEndDateTime().getTime());
        }
        if (delivery.getOutForDelivery() != null) {
            values.put("out_for_delivery_date_time", delivery.getOutForDelivery().getTime());
        }        		
		values.put("phone", delivery.getPhone());
		values.put("total", delivery.getTotal());		
		values.put("note", delivery.getNote());
		// Readers treat any value but Y, NULL included, as false.
		values.put("cash", delivery.isCash() ? "Y" : "N");
		values.put("cash_tip", delivery.isCashTip() ? "Y" : "N");
		values.put("green", delivery.isGreen() ? "Y" : "N");
		GhLog.d(TAG, "About to run insert");
		db.insert(TABLE_NAME, null, values);
		GhLog.d(TAG, "Ran insert");
		
		// Reads the whole table back only to log the row count.
		List<Delivery> deliveries = retrieveAll();
		GhLog.d(TAG, "Number of rows is now: " + deliveries.size());	
	}

	public void update(long deliveryId, Long driverId, String status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // A null driverId writes NULL, which getLong maps back to a null driver id. If no row has
        // this id, nothing changes and nothing is inserted.
        values.put("driver_id", driverId);
        values.put("status", status);
        db.update(
                TABLE_NAME,
                values,
                "id = ?",
                new String[] { String.valueOf(deliveryId) });
    }

    public List<Delivery> retrieveAll() {
		SQLiteDatabase db = getWritableDatabase();
		// Rows are in ascending delivery_estimate order; rows without an estimate come first,
		// since SQLite sorts NULL lowest.
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, "delivery_estimate");
		return buildList(cursor);
	}
    
    public Delivery getDelivery(Long deliveryId) {
    	SQLiteDatabase db = getWritableDatabase();
		// A null deliveryId gives "id=null", which matches no row. With no row, null is returned,
		// as the screens that look a delivery up expect. With several rows, the extra ones are only logged and
		// the first is used.
		Cursor cursor = db.query(TABLE_NAME, COLUMNS, "id=" + deliveryId, null, null, null, "id");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        
        if (cursor.getCount() > 1) {
            GhLog.d(TAG, "!!!More than one Delivery selected!!!");
        } else {
            GhLog.d(TAG, "Found Delivery");
        }
        
        // Uses the same position-based column mapping as buildList, so a change to one must be
        // made in the other.
        Delivery delivery = new Delivery();
        delivery.setId(cursor.getLong(0));
        delivery.setStatus(cursor.getString(1));
        delivery.setDriverId(getLong(cursor, 2));
        delivery.setOrderId(cursor.getLong(3));
        delivery.setDinerName(cursor.getString(4));
        delivery.setCrossStreet(cursor.getString(5));
        delivery.setLat(cursor.getDouble(6));
        delivery.setLng(cursor.getDouble(7));
        delivery.setAddress(cursor.getString(8));
        delivery.setOrderDateTime(getTimestamp(cursor, 9));
        delivery.setCreateDateTime(getTimestamp(cursor, 10));
        delivery.setDeliveryEstimate(getTimestamp(cursor, 11));
        delivery.setEndDateTime(getTimestamp(cursor, 12));
        delivery.setOutForDelivery(getTimestamp(cursor, 13));        
        delivery.setPhone(cursor.getString(14));
        delivery.setTotal(cursor.getString(15));
        delivery.setNote(cursor.getString(16));
        delivery.setCash("Y".equals(cursor.getString(17)));
        delivery.setCashTip("Y".equals(cursor.getString(18)));
        delivery.setGreen("Y".equals(cursor.getString(19)));

        cursor.close();
        
		return delivery;
    }

	/**
	 * driverId must not be null, since toString is called on it. Status strings are compared
	 * exactly, so OutForDelivery must match in case as well.
	 */
	public List<Delivery> retrieveOnTheWayDeliveries(Long driverId) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(
				TABLE_NAME,
				COLUMNS,
				"driver_id = ? AND status = ?",
				new String[] { driverId.toString(), "OutForDelivery" },
				null,
				null,
				"delivery_estimate");

		return buildList(cursor);
	}

	/**
	 * History means the Delivered and Undeliverable rows for this driver.
	 */
	public List<Delivery> retrieveDeliveryHistory(Long driverId) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(
				TABLE_NAME,
				COLUMNS,
				"driver_id = ? AND (status = ? OR status = ?)",
				new String[] { driverId.toString(), "Delivered", "Undeliverable" },
				null,
				null,
				"delivery_estimate");

		return buildList(cursor);
	}

	public List<Delivery> retrieveAssignedDeliveries(Long driverId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(
                TABLE_NAME,
                COLUMNS,
                "driver_id = ? AND status = ?",
                new String[] { driverId.toString(), "Assigned" },
                null,
                null,
                "delivery_estimate");

        return buildList(cursor);
	}
	
	/**
	 * Not filtered by driver; every row with status Unassigned matches.
	 */
	public List<Delivery> retrieveUnassignedDeliveries() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(
                TABLE_NAME,
                COLUMNS,
                "status = ?",
                new String[] { "Unassigned" },
                null,
                null,
                "delivery_estimate");

        return buildList(cursor);
	}

	private Long getLong(Cursor cursor, int col) {
		// Returns null for a NULL column, so a delivery without a driver keeps a null driver id.
		return cursor.isNull(col) ? null : cursor.getLong(col);
	}

	private Timestamp getTimestamp(Cursor cursor, int col) {
		// The column holds milliseconds since the epoch, as written by save.
		return cursor.isNull(col) ? null : new Timestamp(cursor.getLong(col));
	}
	
	public void delete(long deliveryId) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, "id = ?", new String[] { String.valueOf(deliveryId) });
	}

	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		// An empty where clause makes SQLiteDatabase.delete remove every row.
		db.delete(TABLE_NAME, "", new String[] {});
	}

	// TODO don't assume we're on the main thread
    public void deleteDeliveriesMoreThan12HoursOld() {
        SQLiteDatabase db = getWritableDatabase();
        Date currentTime = new Date();
        // 12 * 60 * 60 * 1000 is 43,200,000 ms, which fits in an int. For example, at a current
        // time of 100,000,000 ms the cutoff is 56,800,000. Rows whose order_date_time is NULL
        // compare as unknown and are kept.
        Date currentTimeMinus12Hours = new Date(currentTime.getTime() - (12 * 60 * 60 * 1000));
        db.delete(TABLE_NAME, "order_date_time < " + currentTimeMinus12Hours.getTime(), new String[] {});
    }

	protected List<Delivery> buildList(Cursor cursor) {
		
		List<Delivery> deliveries = new ArrayList<Delivery>();
		
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
		    // Column 10 is create_date_time; these two lines only log it.
		    GhLog.d(TAG, "Create Date as a long is: " + cursor.getLong(10));
		    GhLog.d(TAG, "Create Date as  is: " + new Date(cursor.getLong(10)));
			
			Delivery delivery = new Delivery();
			delivery.setId(cursor.getLong(0));
			delivery.setStatus(cursor.getString(1));
			delivery.setDriverId(getLong(cursor, 2));
			delivery.setOrderId(cursor.getLong(3));
			delivery.setDinerName(cursor.getString(4));
			delivery.setCrossStreet(cursor.getString(5));
			delivery.setLat(cursor.getDouble(6));
			delivery.setLng(cursor.getDouble(7));
			delivery.setAddress(cursor.getString(8));
			delivery.setOrderDateTime(getTimestamp(cursor, 9));
			delivery.setCreateDateTime(getTimestamp(cursor, 10));
			delivery.setDeliveryEstimate(getTimestamp(cursor, 11));
			delivery.setEndDateTime(getTimestamp(cursor, 12));
			delivery.setOutForDelivery(getTimestamp(cursor, 13));			
			delivery.setPhone(cursor.getString(14));
			delivery.setTotal(cursor.getString(15));
			delivery.setNote(cursor.getString(16));
			delivery.setCash("Y".equals(cursor.getString(17)));
			delivery.setCashTip("Y".equals(cursor.getString(18)));
			delivery.setGreen("Y".equals(cursor.getString(19)));
			
			deliveries.add(delivery);
			cursor.moveToNext();
		}
			
		// The cursor is closed here, so callers must not use it after buildList returns.
		cursor.close();
		
		return deliveries;
	}

}
