/*
 * Tests the VCS flow, in which a site's meal is picked, then a day, a store and a menu section,
 * and the store inventory task that reports how much of an item is left. Before each test the
 * driver logs in and opens the home tab. The screen walk picks rows by testing each adapter item's
 * type and contents, and uses GetCartsAction to find a day that has a cart for VCS instance 1.
 * pizzasLeft runs GetStoreInventoryAsyncTask to completion, collects its callbacks into lists and
 * returns the quantity of menu item 21, or -1 if the task failed; the second test reads it around
 * a cart's delivery time and then with an unreachable server URL.
 */
package com.pelleza.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.android.AppDriver;
import com.pelleza.android.AppTestRunner;
import com.pelleza.android.R;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.GetStoreInventoryAsyncTask;
import com.pelleza.android.services.actions.AddItemToCartAction;
import com.pelleza.android.services.actions.GetCartsAction;
import com.pelleza.android.services.responses.GetStoreInventoryResult;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.widgets.WaiterProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(AppTestRunner.class)
public class VcsJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = AppDriver.start();
        app.logIn("ann@acme.example", "secret1");
        app.tab(R.id.tab_home);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aVcsMealIsChosenBySiteMealAndDayAndItsStoreShowsItsStock() throws Exception {
        // The VCS tab is expected to be visible for this user before the flow starts.
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.tabVcs).getVisibility());
        app.click(0, R.id.homeBtnVCS);
        app.waitFor(0, MealPeriodFragment.class);
        ListView meals = app.view(0, R.id.menuListView);
        // The adapter is set once the meals load, so the wait checks for it before counting the
        // two expected rows.
        app.waitUntil(() -> meals.getAdapter() != null && meals.getAdapter().getCount() == 2);
        assertEquals("Acme Lunch", ((VcsInstance) meals.getAdapter().getItem(0)).name);
        app.tapRow(0, R.id.menuListView, o -> o instanceof VcsInstance && ((VcsInstance) o).name.equals("Acme Lunch"));
        app.waitFor(0, SelectDayFragment.class);
        String window = ((TextView) app.view(0, R.id.menuSectionDesc)).getText().toString();
        // The day screen's description carries the chosen meal's time window; the assertion
        // message shows that text on failure.
        assertTrue(window, window.contains("12:15 PM-2:00 PM"));
        Set<Integer> lunchDays = new HashSet<>();
        for (Cart cart : new GetCartsAction(app.activity, ApiParam.makeParam("oauth_token", app.token()),
                ApiParam.makeParam("vcs", 1)).execute(app.activity).updated.carts) {
            if (cart.vcs_instance_id == 1) {
                // Each cart of instance 1 contributes the day of year of its requested delivery
                // time, converted from a Unix timestamp.
                lunchDays.add(AppUtils.convertUnixTimeStampToCalendar(cart.delivery_requested_at).get(Calendar.DAY_OF_YEAR));
            }
        }
        // Today is closed on the device once its clock passes the cutoff's hour, in whatever zone it is in.
        lunchDays.remove(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        // Taps a day row whose day of year has a cart of instance 1.
        app.tapRow(0, R.id.menuListView, o -> o instanceof Calendar && lunchDays.contains(((Calendar) o).get(Calendar.DAY_OF_YEAR)));
        app.waitFor(0, VcsStoresFragment.class);
        app.tapRow(0, R.id.menuListView, o -> o instanceof Restaurant && ((Restaurant) o).name.equals("Mario's Pizza"));
        app.waitFor(0, RestaurantFragment.class);
        // The store's menu loads behind a WaiterProgressDialog; a section is tapped only after the
        // latest dialog is of that type and has closed.
        app.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WaiterProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        app.tapRow(0, R.id.listView1, o -> o instanceof MenuSection && "Pizza".equals(((MenuSection) o).getName()));
        app.waitFor(0, MenuItemsFragment.class);
        ListView items = app.view(0, R.id.menuListView);
        app.waitUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
        assertEquals("Cheese Pizza", name(items, 0));
        // The check reads each name as the row displays it, including the out-of-stock suffix on
        // the second item.
        assertEquals("Garlic Knots (TEMPORARILY OUT OF STOCK)", name(items, 1));
        app.tapRow(0, R.id.menuListView, o -> o instanceof MenuItem && "Cheese Pizza".equals(((MenuItem) o).getName()));
        app.waitFor(0, MenuItemsOptionsFragment.class);
    }

    /** The pizzas the inventory task finds, or -1 when it reports a failure. */
    private int pizzasLeft(long start, long end) throws Exception {
        List<GetStoreInventoryResult> found = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        GetStoreInventoryAsyncTask task = new GetStoreInventoryAsyncTask(app.activity, null);
        // The callbacks only add to these lists, which are final locals so the anonymous class can
        // reach them; which list was filled decides the return value.
        task.setCallback(new GetStoreInventoryAsyncTask.ResultCallback() {
            @Override
            public void success(Context context, ArrayList<GetStoreInventoryResult> results) {
                found.addAll(results);
            }

            @Override
            public void fail(Context context, String msg) {
                failures.add(msg);
            }
        });
        // Two stores are asked for, yet only one result, for store 102, is expected back.
        task.setStoreIds("101", "102");
        task.setStartPeriodParam(start);
        task.setEndPeriodParam(end);
        task.execute();
        // get() blocks until the background work ends, and idle() then runs what the task posted
        // to the main thread, so the callbacks have filled the lists before they are read.
        task.get();
        app.idle();
        if (!failures.isEmpty()) {
            return -1;
        }
        assertEquals(1, found.size());
        assertEquals(102, found.get(0).store_id);
        // Only the store's first inventory entry is searched for menu item 21.
        for (GetStoreInventoryResult.Inventory.Availability item : found.get(0).inventory.get(0).availability) {
            if (item.menu_item_id == 21) {
                return item.quantity;
            }
        }
        // A missing item fails the test outright, unlike a task failure, which gives -1.
        throw new AssertionError("no pizza");
    }

    @Test
    public void theInventoryAskedForCountsTheCartsDeliveredBetweenItsTimes() throws Exception {
        ApiParam auth = ApiParam.makeParam("oauth_token", app.token());
        Cart lunch = null;
        for (Cart cart : new GetCartsAction(app.activity, auth, ApiParam.makeParam("vcs", 1)).execute(app.activity).updated.carts) {
            // The seeded carts must include one of instance 1 for service 2; when several match,
            // the last one is kept.
            if (cart.vcs_instance_id == 1 && cart.service_id == 2) {
                lunch = cart;
            }
        }
        new AddItemToCartAction(app.activity, auth, ApiParam.makeParam("cart_id", lunch.id), ApiParam.makeParam("menu_item_id", "21"),
                ApiParam.makeParam("quantity", 3)).execute(app.activity);
        // A window exactly at the cart's delivery time counts the three pizzas just added: 17
        // left, so 20 before the cart.
        assertEquals(17, pizzasLeft(lunch.delivery_requested_at, lunch.delivery_requested_at));
        // A window starting 60 after the delivery time leaves the cart out and gives the full 20,
        // so only carts delivered inside the window are counted.
        assertEquals(20, pizzasLeft(lunch.delivery_requested_at + 60, lunch.delivery_requested_at + 120));

        app.tab(R.id.tabVcs);
        app.waitFor(3, VcsFragment.class);
        ListView days = app.view(3, R.id.menuListView);
        app.waitUntil(() -> days.getAdapter() != null && days.getAdapter().getCount() > 1);
        // The first item of the VCS tab's list is the site name as a plain string, ahead of the
        // other rows.
        assertEquals("Acme HQ", days.getAdapter().getItem(0));

        // The server URL is changed in preferences only after the good calls; the task then fails
        // and pizzasLeft gives -1, so the task reads the URL each time it runs.
        SessionStore.savePreferenceValue(app.activity, SessionStore.SERVER_URL, "https://127.0.0.1:1");
        assertEquals(-1, pizzasLeft(lunch.delivery_requested_at, lunch.delivery_requested_at));
    }

    private static String name(ListView list, int row) {
        // Builds the row view through the adapter with no view to reuse, reading the name text as
        // the list would display it.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.menu_item_name)).getText().toString();
    }
}
