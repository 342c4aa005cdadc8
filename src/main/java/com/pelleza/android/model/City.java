package com.pelleza.android.model;

import java.io.Serializable;

/**
 * A named place of an address: its city or its state.
 */
public class City implements Serializable {

	private static final long serialVersionUID = -3329218470351386719L;

	public String name;
}
