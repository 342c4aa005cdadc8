/*
 * Data object for a user's note, carrying the author's id and name, a creation value, a rating,
 * comment text and a flagged marker. The annotated fields are bound to the same snake_case JSON
 * keys under both Gson and Jackson, so either library reads and writes one format.
 */
package com.pelleza.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Note implements Serializable {

	private static final long serialVersionUID = -4119706086417925813L;

	@SerializedName("id")
	@JsonProperty("id")
	public int id;

	@SerializedName("user_profile_id")
	@JsonProperty("user_profile_id")
	private long user_profile_id;

	@SerializedName("user_name")
	@JsonProperty("user_name")
	private String user_name;

	@SerializedName("created_at")
	@JsonProperty("created_at")
	private int createdAt;

	/**
	 * Should we flag this review as being inappropriate?
	 */
	public boolean flagged;

	/**
	 * This field carries no annotation, so Gson maps it by its field name, rating.
	 */
	private int rating;

	@SerializedName("comments")
	@JsonProperty("comments")
	private String comments;

	
	public String getComments() {
		return this.comments;
	}
	
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * The comment text is not part of this string; only user name, creation value and rating are
	 * shown.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Note [ User Name= ");
		builder.append(this.user_name);
		builder.append(", created at= ");
		builder.append(this.createdAt);
		builder.append(", Rating=");
		builder.append(this.rating);
		return builder.toString();
	}
	
	public Note()
	{
		this.flagged = false;
	}
	
	/*
	 * Get the rating for the current item or set of items.
	 */

	public int getRating() {
		return this.rating;
	}
	
	/**
	 * Sets the rating for the current set of items.
	 */
	public void setRating(int rating)
	{
		this.rating = rating;
	}

	public int getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(int createdAt) {
		this.createdAt = createdAt;
	}

	public long getUser_profile_id() {
		return user_profile_id;
	}

	/**
	 * Takes an int and widens it into the long field, so an id beyond the int range cannot be set
	 * through this method.
	 */
	public void setUser_profile_id(int user_profile_id) {
		this.user_profile_id = user_profile_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

}
