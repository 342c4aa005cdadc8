/*
 * Carries credit card ids in results and the cards themselves in a nested holder under updated.
 */
package com.pelleza.android.services.responses;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.pelleza.android.model.CreditCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetCreditCardsResult extends ApiResponse implements Serializable {
	private static final long serialVersionUID = 5526604905358201634L;

	public List<Integer> results = new ArrayList<Integer>();
	public CreditCardUpdated updated;

	public static class CreditCardUpdated implements Serializable {
		private static final long serialVersionUID = -1150263470146858734L;

		/**
		 * Maps the JSON key credit_cards onto this camel-case field, which starts as an empty
		 * list.
		 */
		@JsonProperty("credit_cards")
		public List<CreditCard> creditCards = new ArrayList<CreditCard>();
	}
}
