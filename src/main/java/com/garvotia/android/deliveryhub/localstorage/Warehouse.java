/*
 * Holds deliveries in memory, keyed by id, in a map that several threads may read and change.
 */
package com.garvotia.android.deliveryhub.localstorage;

import com.google.common.collect.Lists;
import com.google.inject.Singleton;
import com.garvotia.android.deliveryhub.client.domain.schema.Delivery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class Warehouse {

	// TODO PERFORMANCE Is this the best map implementation for this use case?
	Map<Long, Delivery> deliveryMap = new ConcurrentHashMap<Long, Delivery>();
	
	/**
	 * Null deliveries are ignored, and an existing id is replaced. A null id throws, since
	 * ConcurrentHashMap allows no null keys.
	 */
	public void addDelivery(Delivery delivery) {
		if (null != delivery) {
			deliveryMap.put(delivery.getId(), delivery);
		}
	}
	
	public void removeDelivery(Long id) {
		deliveryMap.remove(id);
	}
	
	public Delivery getDelivery(Long id) {
		return deliveryMap.get(id);
	}

	/**
	 * Returns a new list copied from the map's values, in no defined order.
	 */
	public List<Delivery> getDeliveries() {
		
		// TODO non Guava implementation
		ArrayList<Delivery> deliveries = Lists.newArrayList(deliveryMap.values());

		return deliveries;
	}
	
}
