/*
 * Holds one photo of a menu item: its id, whether it is flagged, the user profile id it belongs
 * to, and image URLs at a small and a large size.
 */
package com.pelleza.android.model;

import java.io.Serializable;

/**
 * A user's photo of a menu item.
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = 4417298735164069117L;

	public long id;
	/**
	 * id and flagged are public fields read and written directly, while the other fields go
	 * through getters and setters.
	 */
	public boolean flagged;

	private long user_profile_id;
	private String small_photo_url;
	private String large_photo_url;

	public long getUser_profile_id() {
		return user_profile_id;
	}

	public void setUser_profile_id(long user_profile_id) {
		this.user_profile_id = user_profile_id;
	}

	public String getSmall_photo_url() {
		return small_photo_url;
	}

	public void setSmall_photo_url(String small_photo_url) {
		this.small_photo_url = small_photo_url;
	}

	public String getLarge_photo_url() {
		return large_photo_url;
	}

	public void setLarge_photo_url(String large_photo_url) {
		this.large_photo_url = large_photo_url;
	}
}
