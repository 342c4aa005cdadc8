/*
 * Gson deserializer that turns a facets JSON object into a Facets instance. It reads an integer
 * total and a cuisine_types object, whose keys are cuisine names and whose values are counts. It
 * builds one CuisineType per entry and then asks Facets to sort them.
 */
package com.pelleza.android.services.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.Facets;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class FacestsDeserializer implements JsonDeserializer<Facets> {
    private static final String tag = FacestsDeserializer.class.getSimpleName();

    @Override
    public Facets deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Facets result = new Facets();

        // primitive values carry no facets, an empty result is returned
        if (!json.isJsonPrimitive()) {
            // A missing total leaves the field at its Facets default; cuisine_types is looked up
            // separately, so either key may be absent.
            JsonElement elm = json.getAsJsonObject().get("total");
            if (elm != null)
                result.total = elm.getAsInt();

            JsonElement cTypes = json.getAsJsonObject().get("cuisine_types");

            if (cTypes != null) {
                Set<Map.Entry<String, JsonElement>> entrySet = cTypes.getAsJsonObject().entrySet();

                if (entrySet != null) {
                    CuisineType cType = null;
                    // Example: {"total":8,"cuisine_types":{"Thai":3,"Pizza":5}} yields total 8 and
                    // two entries, Thai 3 and Pizza 5, before sorting. A count that is not a
                    // number makes getAsInt throw.
                    for (Map.Entry<String, JsonElement> entry : entrySet) {
                        cType = new CuisineType();
                        cType.name = entry.getKey();
                        cType.count = entry.getValue().getAsInt();

                        result.cuisineTypes.add(cType);
                    }

                    result.sort();
                }
            }
        }

        return result;
    }
}
