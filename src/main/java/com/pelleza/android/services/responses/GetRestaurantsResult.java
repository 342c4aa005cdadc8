/*
 * API response for a restaurant query, carrying matching ids in results plus any changed addresses
 * under updated, on top of the message, code and error inherited from ApiResponse.
 */
package com.pelleza.android.services.responses;

import com.pelleza.android.model.Address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetRestaurantsResult extends ApiResponse implements Serializable {
    private static final long serialVersionUID = -6987420163472406770L;

    public List<Integer> results = new ArrayList<Integer>();
    public AddressUpdated updated;

    /**
     * Non-static inner class, so each instance is tied to an enclosing GetRestaurantsResult.
     */
    public class AddressUpdated implements Serializable {
        public List<Address> addresses = new ArrayList<Address>();

        @Override
        public String toString() {
            return "AddressUpdated [addresses=" + addresses + "]";
        }
    }

    @Override
    public String toString() {
        return "GetAddressesResult [results=" + results + ", updated=" + updated + "]";
    }
}
