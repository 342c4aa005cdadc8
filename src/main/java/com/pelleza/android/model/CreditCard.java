/*
 * Serializable saved card: label, card type, last four digits, holder name, expiry month and year,
 * and billing address.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class CreditCard implements Serializable {

	private static final long serialVersionUID = 8856542271925330384L;

	public long id;
	public String label;
	public String alias;
	public String type;
	public String last4;
	public String first_name;
	public String last_name;
	public int expiration_month;
	public int expiration_year;
	public Address billingAddress;
}
