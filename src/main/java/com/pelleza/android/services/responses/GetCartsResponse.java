package com.pelleza.android.services.responses;

import com.pelleza.android.services.responses.wrappers.CartItemUpdate;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of carts: results holds their ids in order, updated the carts themselves.
 */
public class GetCartsResponse extends ApiResponse implements Serializable {
	private static final long serialVersionUID = 3392617784213150427L;

	public ArrayList<Integer> results = new ArrayList<Integer>();
	public CartItemUpdate updated;
	public int per_page;
	public int num_pages;
	public int num_records;
}
