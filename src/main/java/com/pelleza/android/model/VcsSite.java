package com.pelleza.android.model;

import java.io.Serializable;

/**
 * A site where vcs meals are delivered.
 */
public class VcsSite implements Serializable {

	private static final long serialVersionUID = -4713447702218457301L;

	public long id;
	public String name;
	public Address address;
}
