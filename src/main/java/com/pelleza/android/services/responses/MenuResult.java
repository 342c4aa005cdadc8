/*
 * Holds one menu as the server sends it, with its restaurant id, two int timestamps and its
 * sections; Jackson fills the fields and the getters read them back.
 */
package com.pelleza.android.services.responses;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.pelleza.android.model.MenuSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A restaurant's menu with its sections.
 */
public class MenuResult extends ApiResponse implements Serializable {
	private static final long serialVersionUID = -3791862209364412957L;

	private String id;
	private String name;
	@JsonProperty("restaurant_id")
	private int restaurantId;
	@JsonProperty("created_at")
	private int createdAt;
	@JsonProperty("updated_at")
	private int updatedAt;
	/**
	 * A response with no sections key leaves this empty list in place, so getSections then returns
	 * an empty list rather than null.
	 */
	private List<MenuSection> sections = new ArrayList<MenuSection>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public int getCreatedAt() {
		return createdAt;
	}

	public int getUpdatedAt() {
		return updatedAt;
	}

	public List<MenuSection> getSections() {
		return sections;
	}

	@Override
	public String toString() {
		return "MenuResult [id=" + id + ", name=" + name + "]";
	}
}
