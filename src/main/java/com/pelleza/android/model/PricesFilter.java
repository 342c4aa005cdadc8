/*
 * Tracks which price tiers are selected, starting from an empty list that means no tier is chosen.
 * Each tier pairs a number from 1 to 4 with a label of that many dollar signs.
 */
package com.pelleza.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PricesFilter implements Serializable {
	
	private List<options> selected;
	private static final long serialVersionUID = -5975645611911015217L;
	
	public PricesFilter() {
		selected = new ArrayList<options>();
	}
	
	public static enum options {
		one(1) {
			@Override
			public String label_option() {
				return "$";
			}
		},
		two(2) {
			@Override
			public String label_option() {
				return "$$";
			}
		},
		three(3) {
			@Override
			public String label_option() {
				return "$$$";
			}
		},
		four(4) {
			@Override
			public String label_option() {
				return "$$$$";
			}
		};
		
		public abstract String label_option();
		
		private int value;
		
		private options(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to that list show
	 * up in the selection.
	 */
	public void setSelectedOption(List<options> option) {
		this.selected = option;
	}
	
	public List<options> getSelectedOption() {
		return this.selected;
	}
	
	/**
	 * Labels follow enum declaration order: "$", "$$", "$$$", "$$$$".
	 */
	public ArrayList<String> getOptionLabels() {
		ArrayList<String> labels = new ArrayList<String>();
		for (int c = 0; c < options.values().length; c++) {
			labels.add(options.values()[c].label_option());
		}
		
		return labels;
	}

}
