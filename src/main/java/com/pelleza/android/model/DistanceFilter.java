package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Single-choice maximum distance filter that defaults to any. changed tells that the user picked
 * an option; until then a takeout search's radius (mRadius) stands in for it.
 */
public class DistanceFilter implements Serializable {

	private static final long serialVersionUID = 3412789087421986532L;

	private options selected;
	public boolean changed;
	public double mRadius;

	public DistanceFilter() {
		selected = options.any;
	}

	/**
	 * Values are miles; a restaurant is kept when its distance is at most the value.
	 */
	public static enum options {
		any(Float.MAX_VALUE) {
			@Override
			public String label_option() {
				return "Any";
			}
		},
		one_mile(1) {
			@Override
			public String label_option() {
				return "1 mile";
			}
		},
		three_miles(3) {
			@Override
			public String label_option() {
				return "3 miles";
			}
		},
		five_miles(5) {
			@Override
			public String label_option() {
				return "5 miles";
			}
		},
		ten_miles(10) {
			@Override
			public String label_option() {
				return "10 miles";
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
		for (int c = 0; c < options.values().length; c++) {
			labels.add(options.values()[c].label_option());
		}

		return labels;
	}
}
