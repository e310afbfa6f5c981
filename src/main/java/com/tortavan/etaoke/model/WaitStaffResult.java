/*
 * Serializable pairing of a list of WaitStaffInfo entries with an int total_count. The setters
 * store whatever list reference they are given, and nothing links total_count to the list's size.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;
import java.util.List;

public class WaitStaffResult implements Serializable
{
	
	private List<WaitStaffInfo> waitstaff_list;
	
	private int total_count;
	
	public List<WaitStaffInfo> getWaitstaff_list()
	{
		return waitstaff_list;
	}

	public void setWaitstaff_list(List<WaitStaffInfo> waitstaff_list)
	{
		this.waitstaff_list = waitstaff_list;
	}

	public int getTotal_count()
	{
		return total_count;
	}

	public void setTotal_count(int total_count)
	{
		this.total_count = total_count;
	}
	
}
