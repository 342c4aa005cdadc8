/*
 * Jackson reads the top-level results and updated keys into the public fields, and the nested
 * VcsUpdated maps vcs_instances and vcs_sites onto its two camelCase lists.
 */
package com.pelleza.android.services.responses;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's vcs instances: results holds their ids, updated the instances and their sites.
 */
public class VcsInstanceResponse extends ApiResponse implements Serializable {
	private static final long serialVersionUID = -6135302871404405738L;

	/**
	 * Starts empty, so an answer without results yields an empty list rather than null.
	 */
	public ArrayList<Integer> results = new ArrayList<Integer>();
	/**
	 * Stays null when the answer carries no updated object.
	 */
	public VcsUpdated updated;

	public static class VcsUpdated implements Serializable {
		private static final long serialVersionUID = 4426130793355367212L;

		@JsonProperty("vcs_instances")
		public ArrayList<VcsInstance> vcsInstances = new ArrayList<VcsInstance>();
		@JsonProperty("vcs_sites")
		public ArrayList<VcsSite> vcsSites = new ArrayList<VcsSite>();
	}
}
