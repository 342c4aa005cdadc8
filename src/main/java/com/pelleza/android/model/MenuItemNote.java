/*
 * Serializable holder for a rating and a free-text comment on a menu item, with public fields and
 * matching accessors; toString renders them as Note [Rating=4, comment=text], printing null when
 * no comment is set.
 */
package com.pelleza.android.model;

import java.io.Serializable;

public class MenuItemNote implements Serializable {
	
	private static final long serialVersionUID = -1612124788718642291L;
	private final String tag = getClass().getSimpleName();

	public int rating;
	public String comments;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Note [");
		builder.append("Rating=");
		builder.append(this.rating);
	
		builder.append(", comment=");
		builder.append(this.comments);
		builder.append("]");
		return builder.toString();
	}
	
	public MenuItemNote()
	{
		
	}
	
	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getComments() {
		return this.comments;
	}
	
	public int getRating() {
		return rating;
	}
	
}
