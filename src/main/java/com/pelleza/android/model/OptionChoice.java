package com.pelleza.android.model;

import java.io.Serializable;

/**
 * An option choice picked for a cart item.
 */
public class OptionChoice implements Serializable {

	private static final long serialVersionUID = -6683218127403311530L;

	public long menu_item_option_choice_id;
}
