/*
 * Carries address ids in results and the Address objects in a nested holder under updated, a shape
 * that AddAddressesResult reuses.
 */
package com.pelleza.android.services.responses;

import com.pelleza.android.model.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's addresses: results holds their ids, updated the addresses.
 */
public class GetAddressesResult extends ApiResponse implements Serializable {
	private static final long serialVersionUID = 1733826457010823368L;

	public List<Integer> results = new ArrayList<Integer>();
	public AddressUpdated updated;

	public static class AddressUpdated implements Serializable {
		private static final long serialVersionUID = -2851004537018871513L;

		/**
		 * Starts as an empty list, so an answer that omits the key leaves it empty rather than
		 * null.
		 */
		public List<Address> addresses = new ArrayList<Address>();
	}
}
