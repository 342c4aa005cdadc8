/*
 * Holds one choice of options, starting at all. Each constant pairs a display label with a float
 * cap. getOptionLabels lists the labels in declaration order, so a label's index equals its
 * constant's ordinal.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Single-choice filter on a restaurant's minimum order, in dollars, that defaults to all.
 */
public class DeliveryMinimumFilter implements Serializable {

	private static final long serialVersionUID = -4386257407126353371L;

	private options selected;

	public DeliveryMinimumFilter() {
		selected = options.all;
	}

	/**
	 * A restaurant is kept when its minimum order is at most the value.
	 */
	public static enum options {
		/**
		 * Float.MAX_VALUE lets every minimum order pass the at-most test.
		 */
		all(Float.MAX_VALUE) {
			@Override
			public String label_option() {
				return "All";
			}
		},
		ten(10) {
			@Override
			public String label_option() {
				return "$10 or less";
			}
		},
		fifteen(15) {
			@Override
			public String label_option() {
				return "$15 or less";
			}
		},
		twenty(20) {
			@Override
			public String label_option() {
				return "$20 or less";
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

	public ArrayList<String> getOptionLabels() {
		ArrayList<String> labels = new ArrayList<String>();
		// Labels come out in declaration order: All, $10 or less, $15 or less, $20 or less.
		for (int c = 0; c < options.values().length; c++) {
			labels.add(options.values()[c].label_option());
		}

		return labels;
	}
}
