/*
 * Pairs a list of TakeoutOrder entries with a list of OrderFilterMenuItem status filters. Both are
 * ArrayLists that are stored and returned as given, and either one is null until set.
 */
package com.tortavan.etaoke.model;

import java.util.ArrayList;

public class TakeoutList {
	private ArrayList<TakeoutOrder> dataOrders;
	private ArrayList<OrderFilterMenuItem> dataOrderStatus;

	public ArrayList<TakeoutOrder> getDataOrders() {
		return dataOrders;
	}

	public ArrayList<OrderFilterMenuItem> getDataOrderStatus() {
		return dataOrderStatus;
	}

	public void setDataOrders(ArrayList<TakeoutOrder> dataOrders) {
		this.dataOrders = dataOrders;
	}

	public void setDataOrderStatus(
			ArrayList<OrderFilterMenuItem> dataOrderStatus) {
		this.dataOrderStatus = dataOrderStatus;
	}
}
