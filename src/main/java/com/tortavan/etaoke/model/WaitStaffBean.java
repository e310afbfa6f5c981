/*
 * Java-serializable holder for a waitstaff id, name and number, with one plain getter and setter
 * per field and no checks on the values.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

public class WaitStaffBean implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = -254033729615534169L;
	private int waitstaff_id;
	private String waitstaff_name;
	private String waitstaff_number;
	
	public int getWaitstaff_id()
	{
		return waitstaff_id;
	}

	public void setWaitstaff_id(int waitstaff_id)
	{
		this.waitstaff_id = waitstaff_id;
	}

	public String getWaitstaff_name()
	{
		return waitstaff_name;
	}

	public void setWaitstaff_name(String waitstaff_name)
	{
		this.waitstaff_name = waitstaff_name;
	}

	public String getWaitstaff_number()
	{
		return waitstaff_number;
	}

	public void setWaitstaff_number(String waitstaff_number)
	{
		this.waitstaff_number = waitstaff_number;
	}

}
