/*
 * Serializable postal address with contact names, company and phone; state reuses the City type,
 * which holds only a name.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class Address implements Serializable {

	private static final long serialVersionUID = -1744925630377419622L;

	public long id;
	public String label;
	public String alias;
	public String first_name;
	public String last_name;
	public String company;
	public String phone;
	public String address1;
	public String address2;
	public City city;
	public City state;
	public PostalCode postal_code;
}
