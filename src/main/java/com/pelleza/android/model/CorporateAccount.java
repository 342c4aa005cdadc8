/*
 * Serializable corporate billing account: its id and account number.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class CorporateAccount implements Serializable {

	private static final long serialVersionUID = -2120713335263410923L;

	public long id;
	public String number;
}
