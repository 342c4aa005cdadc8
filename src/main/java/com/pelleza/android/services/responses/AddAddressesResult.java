package com.pelleza.android.services.responses;

import java.io.Serializable;

/**
 * The address added or changed, in updated.addresses.
 */
public class AddAddressesResult extends GetAddressesResult implements Serializable {
	private static final long serialVersionUID = -3370946412690478716L;
}
