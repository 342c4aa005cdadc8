package com.pelleza.android.model;

import java.io.Serializable;

/**
 * name is the code itself; label is the place it stands for, as shown to the user.
 */
public class PostalCode implements Serializable {

	private static final long serialVersionUID = 2279843650410349226L;

	public String name;
	public String label;
}
