/*
 * Feeds fixed JSON answers to the app's parsers and checks the fields they map, plus the option
 * pricing MenuItem computes after parsing. The json() helper turns each literal into UTF-8 bytes
 * after swapping single quotes for double ones. Search answers go through SearchRestaurantsParser,
 * while carts and menus go through JacksonParser with ApiResponse as its second class; the menu
 * test then selects choices and reads the calculated price and the joined choice ids.
 */
package com.pelleza.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alteria.restapi.core.JacksonParser;
import com.pelleza.android.AppTestRunner;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuOption;
import com.pelleza.android.services.actions.SearchRestaurantsAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.MenuResult;
import com.pelleza.android.services.responses.SearchRestaurantsResult;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(AppTestRunner.class)
public class ResponseParsingTest {

    private static InputStream json(String text) {
        // Every single quote becomes a double quote, so a value in these literals cannot contain
        // an apostrophe.
        return new ByteArrayInputStream(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aSearchAnswerWithFacetsIsParsedWithItsCuisinesInOrder() throws Exception {
        SearchRestaurantsResult result = new SearchRestaurantsAction.SearchRestaurantsParser(SearchRestaurantsResult.class).parse(json(
                "{'per_page':20,'results':[{'id':4,'name':'Thai Palace','new':true,'delivery_fee':{'fixed':2.5}}],"
                        + "'facets':{'total':1,'cuisine_types':{'Thai':1,'Asian':3}}}"), StandardCharsets.UTF_8);

        assertEquals(20, result.per_page);
        assertEquals("Thai Palace", result.results.get(0).name);
        // The JSON key new is read into the field isnew.
        assertTrue(result.results.get(0).isnew);
        assertEquals(2.5f, result.results.get(0).delivery_fee.fixed, 0f);
        assertEquals(1, result.facets.total);
        // The cuisine_types object becomes a list that does not keep the JSON's key order: Asian,
        // written second with count 3, comes first.
        assertEquals("Asian", result.facets.cuisineTypes.get(0).name);
        assertEquals(3, result.facets.cuisineTypes.get(0).count);
        assertEquals("Thai", result.facets.cuisineTypes.get(1).name);
    }

    @Test
    public void aCartsAnswerIsParsedIntoCartsWithTheirItemsAndRestaurants() throws Exception {
        GetCartsResponse result = new JacksonParser<GetCartsResponse>(GetCartsResponse.class, ApiResponse.class, null).parse(json(
                "{'results':[9],'per_page':10,'num_pages':1,'num_records':1,'updated':{"
                        + "'carts':[{'id':9,'service_id':4,'total':21.5,'promo_code':'TEN','cart_items':[{'id':1,'quantity':2}]}],"
                        + "'cart_items':[{'id':1,'cart_id':9,'option_choice_prices':[{'menu_item_option_choice_id':31}]}],"
                        + "'services':[{'id':4,'name':'Thai Palace','new':true}]}}"), StandardCharsets.UTF_8);

        // The results array holds plain ids, parsed as Integers.
        assertEquals(Integer.valueOf(9), result.results.get(0));
        assertEquals(21.5, result.updated.carts.get(0).total, 0);
        // A cart whose promo_code is set reports isPromoCode as true.
        assertTrue(result.updated.carts.get(0).isPromoCode());
        assertEquals(2, result.updated.carts.get(0).getCartItems().get(0).quantity);
        // Cart items appear both inside the cart and in the updated section's own list, the latter
        // with their option choice prices.
        assertEquals(31, result.updated.cartItems.get(0).getOption_choice_prices().get(0).menu_item_option_choice_id);
        assertTrue(result.updated.services.get(0).isnew);
    }

    @Test
    public void anItemsPriceAddsTheSelectedChoicesPricesHonouringDependencies() throws Exception {
        MenuResult menu = new JacksonParser<MenuResult>(MenuResult.class, ApiResponse.class, null).parse(json(
                "{'id':'7','name':'Lunch','sections':[{'name':'Pizza','start_day':1,'items':[{'id':'70','name':'Pie','price':10.0,"
                        + "'options':[{'id':'1','name':'Size','exclusive':true,'choices':["
                        + "{'id':'11','name':'Small','prices':[]},{'id':'12','name':'Large','prices':[{'price':4.0}]}]},"
                        + "{'id':'2','name':'Topping','exclusive':false,'choices':["
                        + "{'id':'21','name':'Ham','prices':[{'price':1.0,'dependency_choice_id':11},{'price':2.0,'dependency_choice_id':12}]}]}]}]}]}"),
                StandardCharsets.UTF_8);
        MenuItem pie = menu.getSections().get(0).getItems().get(0);
        assertEquals(1, menu.getSections().get(0).getStartDay());
        // With nothing selected, the choice id string is null rather than empty, and the price is
        // the base 10.0.
        assertNull(pie.getOptionChoicesIds());
        assertEquals(10.0, pie.getCalculatedPrice(), 0.001);

        MenuOption size = pie.getOptions().get(0);
        MenuOption topping = pie.getOptions().get(1);
        size.getChoices().get(1).setSelected(true);
        topping.getChoices().get(0).setSelected(true);
        // Large adds 4.0, and Ham's price depends on the chosen size: with choice 12 it is 2.0, so
        // 10 + 4 + 2 = 16; the ids are joined in option order as 12,21.
        assertEquals(16.0, pie.getCalculatedPrice(), 0.001);
        assertEquals("12,21", pie.getOptionChoicesIds());

        size.getChoices().get(1).setSelected(false);
        size.getChoices().get(0).setSelected(true);
        // After switching to Small, which has no price, Ham falls to the 1.0 tied to choice 11: 10
        // + 0 + 1 = 11.
        assertEquals(11.0, pie.getCalculatedPrice(), 0.001);
        // Large stays deselected once Small is chosen.
        assertFalse(size.getChoices().get(1).isSelected());
    }
}
