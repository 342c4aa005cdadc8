package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Single-choice filter on how soon a restaurant can deliver, in minutes, that defaults to any.
 */
public class EstimatedDeliveryFilter implements Serializable {

	private static final long serialVersionUID = 1027648093413379024L;

	private options selected;

	public EstimatedDeliveryFilter() {
		selected = options.any;
	}

	/**
	 * A restaurant is kept when its next delivery is at most the value away.
	 */
	public static enum options {
		any(Float.MAX_VALUE) {
			@Override
			public String label_option() {
				return "Any";
			}
		},
		thirty_minutes(30) {
			@Override
			public String label_option() {
				return "30 minutes";
			}
		},
		forty_five_minutes(45) {
			@Override
			public String label_option() {
				return "45 minutes";
			}
		},
		one_hour(60) {
			@Override
			public String label_option() {
				return "1 hour";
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
