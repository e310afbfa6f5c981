/*
 * Holds one employee's name, number, status code and order count as a Serializable bean; the count
 * is an int, while the employee number is kept as a string.
 */
package com.tortavan.etaoke.model;

import java.io.Serializable;

public class EmployeeAchievement implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -2700912212179687524L;

	private String employee_name;
	private int    status;
	private String employee_num;
	private int    order_count;
	public String getEmployee_name() {
		return employee_name;
	}
	public void setEmployee_name(String employee_name) {
		this.employee_name = employee_name;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getEmployee_num() {
		return employee_num;
	}
	public void setEmployee_num(String employee_num) {
		this.employee_num = employee_num;
	}
	public int getOrder_count() {
		return order_count;
	}
	public void setOrder_count(int order_count) {
		this.order_count = order_count;
	}

}
