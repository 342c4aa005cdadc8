/*
 * Same shape as AddItemToCartResult, with integer ids in results and changed records in updated;
 * CheckoutCartAction also reads its answer into this type.
 */
package com.pelleza.android.services.responses;

import com.pelleza.android.services.responses.wrappers.CartItemUpdate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateCartResult extends ApiResponse implements Serializable {
	private static final long serialVersionUID = 8802245110326001651L;

	public List<Integer> results = new ArrayList<Integer>();
	public CartItemUpdate updated;
}
