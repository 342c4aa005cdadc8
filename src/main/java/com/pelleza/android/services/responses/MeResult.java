/*
 * Carries the logged-in user's profile as the server sends it; Jackson fills the private fields
 * from JSON and the getters only read them back, with no setters or other logic.
 */
package com.pelleza.android.services.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The logged-in user. user_id is the account, id its profile.
 */
public class MeResult extends ApiResponse implements Serializable {
	private static final long serialVersionUID = 2901754162203617795L;

	private long id;
	@JsonProperty("user_id")
	private long userId;
	private String username;
	private String email;
	@JsonProperty("first_name")
	private String firstName;
	@JsonProperty("last_name")
	private String lastName;
	private String phone;
	private String access_token;
	private boolean activated;
	private int order_count;
	/**
	 * Both balances are held as double, so a decimal amount such as 0.1 is stored only
	 * approximately.
	 */
	private double waiterbucks_balance;
	private double waiterpoints_balance;

	public long getId() {
		return id;
	}

	public long getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPhone() {
		return phone;
	}

	public String getAccess_token() {
		return access_token;
	}

	public boolean isActivated() {
		return activated;
	}

	public int getOrder_count() {
		return order_count;
	}

	public double getWaiterbucks_balance() {
		return waiterbucks_balance;
	}

	public double getWaiterpoints_balance() {
		return waiterpoints_balance;
	}
}
