package com.pelleza.android.services.responses;

import java.io.Serializable;

/**
 * The user's addresses, in updated.addresses.
 */
public class GetAddressesResult extends GetRestaurantsResult implements Serializable {
	private static final long serialVersionUID = 1733826457010823368L;
}
