/*
 * Holds one minimum-rating choice, which starts at any, and supplies display labels for every
 * option.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RatingFilter implements Serializable {

	private options selected;

	private static final long serialVersionUID = 7469581827966896227L;

	public RatingFilter() {
		selected = options.any;
	}

	/**
	 * Each constant pairs a label with a float threshold. any uses -1, so any rating of zero or
	 * more passes a >= comparison against it. Half-star steps carry values such as 3.5 for
	 * three_half_stars.
	 */
	public static enum options {
		any(-1) {
			@Override
			public String label_option() {
				return "Any";
			}
		},
		four_stars(4) {
			@Override
			public String label_option() {
				return "4 stars";
			}
		},
		three_half_stars(3.5f) {
			@Override
			public String label_option() {
				return "3.5 stars";
			}
		},
		three_stars(3) {
			@Override
			public String label_option() {
				return "3 stars";
			}
		},
		two_half_stars(2.5f) {
			@Override
			public String label_option() {
				return "2.5 stars";
			}
		},
		two_stars(2) {
			@Override
			public String label_option() {
				return "2 stars";
			}
		};

		public abstract String label_option();

		private float value;

		private options(float value) {
			this.value = value;
		}

		public float getValue() {
			return value;
		}
	}

	public void setSelectedOption(options option) {
		selected = option;
	}

	public options getSelectedOption() {
		return selected;
	}

	/**
	 * Returns the six labels in declaration order, from "Any" to "2 stars", so each list position
	 * matches the same index in options.values().
	 */
	public ArrayList<String> getOptionLabels() {
		ArrayList<String> labels = new ArrayList<String>();
		for (int c = 0; c < options.values().length; c++) {
			labels.add(options.values()[c].label_option());
		}

		return labels;
	}

}
