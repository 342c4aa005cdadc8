/*
 * Holds the corporate accounts themselves in results, unlike the id lists of GetCartResult; the
 * list starts empty.
 */
package com.pelleza.android.services.responses;

import com.pelleza.android.model.CorporateAccount;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetCorporateAccountsResult extends ApiResponse implements Serializable {
	private static final long serialVersionUID = 2183457795631028641L;

	public List<CorporateAccount> results = new ArrayList<CorporateAccount>();
}
