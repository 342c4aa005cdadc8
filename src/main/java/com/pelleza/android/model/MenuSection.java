package com.pelleza.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A section of a menu with its items. It is served on the days start_day to end_day (0 Sunday to
 * 6 Saturday) between start_time and end_time (HHMM), for the given service types.
 */
public class MenuSection implements Serializable {

	private static final long serialVersionUID = 9162739581063440812L;

	private String name;
	private String description;
	private String deliverer;
	@JsonProperty("start_day")
	private int startDay;
	@JsonProperty("end_day")
	private int endDay;
	@JsonProperty("start_time")
	private int startTime;
	@JsonProperty("end_time")
	private int endTime;
	@JsonProperty("service_types")
	private String[] serviceTypes;
	@JsonProperty("disable_comment")
	private boolean disableComment;
	private List<MenuItem> items = new ArrayList<MenuItem>();

	public MenuSection() {
	}

	/**
	 * A section that the app makes itself, such as the user's favourite items.
	 */
	public MenuSection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDeliverer() {
		return deliverer;
	}

	public int getStartDay() {
		return startDay;
	}

	public int getEndDay() {
		return endDay;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public String[] getServiceTypes() {
		return serviceTypes;
	}

	public boolean isDisableComment() {
		return disableComment;
	}

	public List<MenuItem> getItems() {
		return items;
	}

	public void setItems(List<MenuItem> items) {
		this.items = items;
	}
}
