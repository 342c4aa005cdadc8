/*
 * Binds list adapters' rows directly, outside any activity, using a themed context and a bare
 * FrameLayout parent. Most tests recycle a row: they bind it for one item, pass the same View back
 * as convertView for another, and check that nothing from the first binding remains. That includes
 * click listeners and checkbox listeners that write into the shared Filters.
 */
package com.pelleza.android.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelleza.android.AppTestRunner;
import com.pelleza.android.R;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.Filters;
import com.pelleza.android.model.PricesFilter;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class AdaptersTest {

    /**
     * The app theme lets the theme attributes in the row layouts resolve when inflated.
     */
    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final FrameLayout parent = new FrameLayout(context);

    @Test
    public void pastOrdersAndReviewsBindACartWithoutItsRestaurant() {
        // Only the total is set, so both adapters must format a cart that has no restaurant; 12.5
        // shows as $12.50 with two decimals.
        Cart cart = new Cart();
        cart.total = 12.5;
        View row = new OrdersAdapter(context, Arrays.asList(cart)).getView(0, null, parent);
        assertEquals("Takeout Total: $12.50", ((TextView) row.findViewById(R.id.resto_item_delivery_total)).getText().toString());
        row = new ReviewsItemAdapter(context, 0, Arrays.asList(cart)).getView(0, null, parent);
        assertEquals("$12.50", ((TextView) row.findViewById(R.id.resto_item_price)).getText().toString());
    }

    @Test
    public void aReboundPriceRowShowsAndTicksItsOwnOption() {
        Filters filters = new Filters();
        // Cleared so that the assertion below sees only what ticking the checkbox adds.
        filters.getPricesFilterSelected().clear();
        PricesFilterAdapter adapter = new PricesFilterAdapter(context, filters);
        View first = adapter.getView(0, null, parent);
        adapter.getView(1, null, parent);
        // Rebinding the first row for position 0, after position 1 was bound, must show option 0's
        // label again.
        adapter.getView(0, first, parent);
        assertEquals(PricesFilter.options.values()[0].label_option(),
                ((TextView) first.findViewById(R.id.Filter_type_option)).getText().toString());

        // The row first bound for option 0 now stands for option 2; ticking it must select option
        // 2 alone, proving its checkbox listener follows the current position.
        adapter.getView(2, first, parent);
        ((CheckBox) first.findViewById(R.id.Filter_checked)).setChecked(true);
        assertEquals(Arrays.asList(PricesFilter.options.values()[2]), filters.getPricesFilterSelected());
    }

    @Test
    public void aSavedCuisineShowsTickedAndUnticksByName() {
        Filters filters = new Filters();
        // The available list and the saved selection hold different CuisineType objects with the
        // same name, so a match must go by name, not by identity.
        filters.getCuisineFilter().setList(new ArrayList<>(Arrays.asList(new CuisineType("Pizza", 1))));
        filters.setCuisineFilter(new ArrayList<>(Arrays.asList(new CuisineType("Pizza", 1))));
        CheckBox check = new CuisinesAdapter(context, filters).getView(0, null, parent).findViewById(R.id.cuisine_checkBox);
        assertTrue(check.isChecked());
        // Unticking must remove the saved entry even though it is another object, leaving the
        // selection empty.
        check.setChecked(false);
        assertTrue(filters.getCuisineFilterSelected().isEmpty());
    }

    @Test
    public void aRecycledReceiptRowShowsAnItemStillOnTheMenu() {
        // removed keeps the default menu_item_id while onMenu has id 5; the first binding marks
        // the row as removed.
        CartItem removed = new CartItem();
        CartItem onMenu = new CartItem();
        onMenu.menu_item_id = 5;
        OrderReceiptReviewAdapter adapter = new OrderReceiptReviewAdapter(context, Arrays.asList(removed, onMenu), null, null);
        View row = adapter.getView(0, null, parent);
        // Reusing that row for the item still on the menu must hide the removed marker and show
        // the image again.
        adapter.getView(1, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.item_removed).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.resto_item_img).getVisibility());
    }

    @Test
    public void aRecycledRestaurantRowWithoutReviewsDropsTheOldReviewsLink() {
        Restaurant rated = new Restaurant();
        rated.yelp_rating_image_url = "https://localhost/stars.png";
        rated.yelp_url = "https://localhost/reviews";
        Restaurant unrated = new Restaurant();
        unrated.id = 2;
        rated.time_zone = unrated.time_zone = "America/New_York";
        // The rated restaurant gets a reviews link; rebinding the same row for the unrated one
        // must remove that click listener rather than leave the old link live.
        RestaurantsAdapter adapter = new RestaurantsAdapter(context, Arrays.asList(rated, unrated), null, null, null);
        adapter.setServiceType(Service.ServiceType.delivery);
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        assertFalse(row.findViewById(R.id.resto_item_reviews).hasOnClickListeners());
    }
}
