/*
 * Answer of GetCartAction, with integer ids in results and the cart's records in updated.
 */
package com.pelleza.android.services.responses;

import com.pelleza.android.services.responses.wrappers.CartItemUpdate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetCartResult extends ApiResponse implements Serializable {
	private static final long serialVersionUID = -4011282457937251367L;

	public List<Integer> results = new ArrayList<Integer>();
	public GetCartItemUpdate updated;

	/**
	 * Adds only its own version id to CartItemUpdate, which gives the updated field a type of its
	 * own.
	 */
	public static class GetCartItemUpdate extends CartItemUpdate {
		private static final long serialVersionUID = 6648412810766938214L;
	}
}
