package com.pelleza.android.model;

import java.io.Serializable;

public class Service implements Serializable {

	private static final long serialVersionUID = -1003452913519466216L;

	/**
	 * Sent as the search's "type" and compared with a restaurant's service_type.
	 */
	public static enum ServiceType {
		delivery, takeout
	}
}
