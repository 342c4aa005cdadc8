/*
 * Jackson-mapped store inventory: a store id and a list of inventory windows, each with start and
 * end values and the quantity available per menu item id.
 */
package com.pelleza.android.services.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class GetStoreInventoryResult {
    @JsonProperty("store_id")
    public int store_id;

    /**
     * Starts as an empty list rather than null, so a response without an inventory key still
     * leaves an iterable list.
     */
    @JsonProperty("inventory")
    public ArrayList<Inventory> inventory = new ArrayList<Inventory>();

    public static class Inventory implements Serializable {
        @JsonProperty("availability")
        public ArrayList<Availability> availability = new ArrayList<Availability>();
        @JsonProperty("start")
        public long start;
        @JsonProperty("end")
        public long end;

        public static class Availability implements Serializable {
            @JsonProperty("menu_item_id")
            public long menu_item_id;
            @JsonProperty("quantity")
            public int quantity;
        }
    }
}
