/*
 * Robolectric tests of past orders. The setup places an order through the server API: it creates a
 * cart, adds an item with quantity 2 and checks out with cash. It keeps the cart's id so list rows
 * can be matched to it. The tests then replay that order into a new cart, or review it, make it a
 * favourite and rate its item. They check the outcome on the server or in the intent the app
 * starts.
 */
package com.pelleza.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelleza.android.AppDriver;
import com.pelleza.android.AppTestRunner;
import com.pelleza.android.CommentsActivity;
import com.pelleza.android.R;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.AddItemToCartAction;
import com.pelleza.android.services.actions.CheckoutCartAction;
import com.pelleza.android.services.actions.CreateCartAction;
import com.pelleza.android.services.actions.GetCartAction;
import com.pelleza.android.utils.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class PastOrdersJobsTest {

    private AppDriver app;
    /**
     * The server id of the cart checked out in start(); list rows are picked by comparing their
     * Cart id with it.
     */
    private long pastOrder;

    /** Logs in a user who ordered two Cheese Pizzas from Mario's Pizza before. */
    @Before
    public void start() throws Exception {
        app = AppDriver.start();
        app.logIn("ann@acme.example", "secret1");
        Context c = app.activity;
        ApiParam auth = ApiParam.makeParam("oauth_token", app.token());
        pastOrder = new CreateCartAction(c, auth, ApiParam.makeParam("service_id", 2), ApiParam.makeParam("address1", "1 Main St"),
                ApiParam.makeParam("postal_code", "10003")).execute(c).updated.carts.get(0).id;
        // The add-item and checkout calls both take the id of the cart just created, so these
        // three calls must run in this order.
        new AddItemToCartAction(c, auth, ApiParam.makeParam("cart_id", pastOrder), ApiParam.makeParam("menu_item_id", "21"),
                ApiParam.makeParam("quantity", 2)).execute(c);
        new CheckoutCartAction(c, app.token(), String.valueOf(pastOrder), ApiParam.makeParam("payment_type", "Cash")).execute(c);
        app.tab(R.id.tab_home);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aPastOrderIsListedAndOrderedAgainIntoANewCart() throws Exception {
        app.click(0, R.id.homeBtnReplay);
        app.waitFor(0, OrdersFragment.class);
        // The past order is picked by id rather than by its position in the list.
        app.tapRow(0, R.id.restos_list, o -> o instanceof Cart && ((Cart) o).id == pastOrder);
        app.waitFor(0, ReplayOrderFragment.class);
        app.click(0, R.id.replayBtnReplay);
        app.waitUntil(() -> app.shown(2) instanceof CartFragment);
        app.waitUntil(() -> ((ViewGroup) app.view(2, R.id.cartMenuItemsContainer)).getChildCount() == 2);
        // Replay leaves a different cart id in the preferences, which shows a new cart was made
        // rather than the old one reopened.
        long copy = SessionStore.getLongPreferenceValue(app.activity, "cartId");
        assertTrue(copy != pastOrder);
        Cart cart = new GetCartAction(app.activity, String.valueOf(copy), ApiParam.makeParam("oauth_token", app.token()))
                .execute(app.activity).updated.carts.get(0);
        // A food total of 20.0 for quantity 2 is 10.00 per item. received_from_customer_at is
        // expected to stay 0 on the copy.
        assertEquals(20.0, cart.food, 0);
        assertEquals(0, cart.received_from_customer_at);
    }

    @Test
    public void aPastOrderIsReviewedMadeAFavouriteAndItsItemsRated() throws Exception {
        app.click(0, R.id.homeBtnReviews);
        app.waitFor(0, ReviewsFragment.class);
        ListView orders = app.view(0, R.id.previous_restos_list);
        app.waitUntil(() -> orders.getChildCount() > 0);
        orders.getChildAt(0).findViewById(R.id.resto_item_favorite).performClick();
        // Polls the server's copy of the past order until its favourite flag is set. Exceptions
        // return false, so polling continues.
        app.waitUntil(() -> {
            try {
                return new GetCartAction(app.activity, String.valueOf(pastOrder), ApiParam.makeParam("oauth_token", app.token()))
                        .execute(app.activity).updated.carts.get(0).favorite;
            } catch (Exception e) {
                return false;
            }
        });

        app.click(0, R.id.rateAppBtn);
        // The rate-app dialog must be showing, and rate-later dismisses it before the order row is
        // tapped.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_later).performClick();

        app.tapRow(0, R.id.previous_restos_list, o -> o instanceof Cart && ((Cart) o).id == pastOrder);
        app.waitFor(0, OrderReceiptReviewsFragment.class);
        ListView items = app.view(0, R.id.listView_previous_orders);
        // The receipt must list a single entry: the quantity-2 line appears as one item.
        app.waitUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
        assertEquals("Cheese Pizza", ((CartItem) items.getAdapter().getItem(0)).name);
        items.getAdapter().getView(0, null, items).findViewById(R.id.thumbsUp_btn).performClick();
        app.idle();
        // Only the class of the next intent started for a result is checked; the comments activity
        // itself is never launched.
        assertEquals(CommentsActivity.class.getName(),
                Shadows.shadowOf(app.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
