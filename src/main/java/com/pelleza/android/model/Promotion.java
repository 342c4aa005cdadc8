/*
 * Carries only a promotion's minimum order amount, as a double.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class Promotion implements Serializable {

	private static final long serialVersionUID = 5301850287513893606L;

	public double minimum_order;
}
