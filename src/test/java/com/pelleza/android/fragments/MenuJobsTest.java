/*
 * Robolectric tests of the menu and cart screens. Each test starts a driver, logs in and switches
 * to the home tab. It then opens items by name, taps views, and checks either the screen or the
 * server's records, fetched with the session token through the app's own action classes. Views
 * reached from home are looked up with index 0, while those after switching to the cart tab use
 * index 2. tapTagged() finds an option by its view tag instead of its position. price() reads the
 * price text on the options page.
 */
package com.pelleza.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelleza.android.AppDriver;
import com.pelleza.android.AppTestRunner;
import com.alteria.restapi.core.PostImageAction;
import com.pelleza.android.R;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuOption;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.OptionChoices;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.GetCartAction;
import com.pelleza.android.services.actions.MenuAction;
import com.pelleza.android.services.actions.RegisterAction;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(AppTestRunner.class)
public class MenuJobsTest {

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

    private MenuItemsOptionsFragment openCheesePizza() {
        return app.openMenuItem("Cheese Pizza");
    }

    private void tapRow(int listId, Predicate<Object> which) {
        app.tapRow(0, listId, which);
    }

    @Test
    public void aDeliveryMenuHidesTheSectionsThatOnlyTheWaiterDelivers() {
        // The test opens the item and goes back twice, so it reaches the restaurant's section list
        // along the path a user takes from that item.
        openCheesePizza();
        app.activity.onBackPressed();
        app.waitFor(0, MenuItemsFragment.class);
        app.activity.onBackPressed();
        app.waitFor(0, RestaurantFragment.class);
        ListView sections = app.view(0, R.id.listView1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sections.getAdapter().getCount(); i++) {
            // Only MenuSection entries count. The names are passed as the assertion message so a
            // failure prints the whole list.
            if (sections.getAdapter().getItem(i) instanceof MenuSection) {
                names.add(((MenuSection) sections.getAdapter().getItem(i)).getName());
            }
        }
        assertTrue(names.toString(), names.contains("Pizza") && !names.contains("Drinks"));
    }

    @Test
    public void instructionsWrittenOverAnItemsDefaultCommentsReachTheCart() throws Exception {
        app.openMenuItem("Garlic Knots");
        app.click(0, R.id.menuItemSpecialInstructions);
        app.waitFor(0, SpecialInstructionsFragment.class);
        app.type(0, R.id.specialInstructionsEditText, "No parsley");
        app.activity.onBackPressed();
        app.waitFor(0, MenuItemsOptionsFragment.class);
        app.click(0, R.id.menuItemOptionsAddToCartBtn);
        app.waitFor(0, MenuItemsFragment.class);
        // The cart id is stored as a long preference and sent as a string to fetch that cart. The
        // first cart item's comments must equal the typed text.
        String cartId = String.valueOf(SessionStore.getLongPreferenceValue(app.activity, "cartId"));
        assertEquals("No parsley", new GetCartAction(app.activity, cartId, ApiParam.makeParam("oauth_token", app.token()))
                .execute(app.activity).updated.cartItems.get(0).comments);
    }

    @Test
    public void anItemsChoicesSetItsPriceAndItIsAddedToTheCart() {
        openCheesePizza();
        // Worked prices: the base is $10.00, picking Large shows $14.00, and one increment shows
        // $28.00. The shown price is therefore the unit price times the quantity of 2.
        assertEquals("$10.00", price());
        tapTagged(R.id.menuItemOptionsContainer, tag -> tag instanceof MenuOption && ((MenuOption) tag).getName().equals("Size"));
        app.waitFor(0, MenuItemsOptionsChoserFragment.class);
        tapTagged(R.id.menuItemOptionsContainer, tag -> tag instanceof OptionChoices && ((OptionChoices) tag).getName().equals("Large"));
        app.activity.onBackPressed();
        app.waitFor(0, MenuItemsOptionsFragment.class);
        // The price is polled rather than asserted, since it may update only after returning from
        // the chooser page.
        app.waitUntil(() -> price().equals("$14.00"));
        app.click(0, R.id.increment);
        assertEquals("$28.00", price());

        app.click(0, R.id.menuItemOptionsAddToCartBtn);
        app.waitFor(0, MenuItemsFragment.class);
        app.tab(R.id.tab_cart);
        // Two children are expected after one item is added. The item's row is child 0, and it
        // must carry the $28.00 total and the counter 2.
        app.waitUntil(() -> ((ViewGroup) app.view(2, R.id.cartMenuItemsContainer)).getChildCount() == 2);
        View row = ((ViewGroup) app.view(2, R.id.cartMenuItemsContainer)).getChildAt(0);
        assertEquals("$28.00", ((TextView) row.findViewById(R.id.menuItemPrice)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.menuItemCounter)).getText().toString());
    }

    private String price() {
        return ((TextView) app.view(0, R.id.menuItemOptionsPriceTextView)).getText().toString();
    }

    /** Taps the child of the container whose tag the test picks. */
    private void tapTagged(int containerId, Predicate<Object> which) {
        // Only the first child whose tag matches is clicked, followed by an idle. A container with
        // no match fails the test with an AssertionError.
        ViewGroup container = app.view(0, containerId);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (which.test(container.getChildAt(i).getTag())) {
                container.getChildAt(i).performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no such child");
    }

    @Test
    public void anItemInTheCartIsEditedThroughTheOptionsPage() {
        openCheesePizza();
        app.click(0, R.id.menuItemOptionsAddToCartBtn);
        app.waitFor(0, MenuItemsFragment.class);
        app.tab(R.id.tab_cart);
        app.waitUntil(() -> ((ViewGroup) app.view(2, R.id.cartMenuItemsContainer)).getChildCount() == 2);
        ((ViewGroup) app.view(2, R.id.cartMenuItemsContainer)).getChildAt(0).performClick();
        app.waitFor(2, MenuItemsOptionsFragment.class);
        // Waiting for the update container to become visible confirms the page opened in edit mode
        // for the cart line, before increment and update are tapped.
        app.waitUntil(() -> app.view(2, R.id.menuItemOptionUpdateContainer).getVisibility() == View.VISIBLE);
        app.click(2, R.id.increment);
        app.click(2, R.id.menuItemOptionsUpdateBtn);
        app.waitFor(2, CartFragment.class);
        // The counter is polled because the page returns to CartFragment before the refreshed row
        // is certain to show 2.
        app.waitUntil(() -> {
            ViewGroup rows = app.view(2, R.id.cartMenuItemsContainer);
            return rows.getChildCount() == 2 && "2".equals(((TextView) rows.getChildAt(0).findViewById(R.id.menuItemCounter)).getText().toString());
        });
    }

    @Test
    public void anItemIsMadeAFavouriteAndAnothersNoteIsReported() throws Exception {
        Context c = app.activity;
        // A second account is registered, and its token posts a note with rating -1 through
        // PostImageAction. The flag step below then has another user's note to report.
        String other = new RegisterAction(c, ApiParam.makeParam("email", "bob@example.com"), ApiParam.makeParam("password", "secret1"))
                .execute(c).getAccess_token();
        PostImageAction note = new PostImageAction();
        note.setUrl(AppUtils.getServerUrl(c) + "menu_items/21/note");
        note.setParams("oauth_token", other);
        note.setParams("rating", "-1");
        note.setParams("comments", "Cold");
        note.postCommentByHttpURLConnection();

        openCheesePizza();
        app.activity.onBackPressed();
        app.waitFor(0, MenuItemsFragment.class);
        ListView items = app.view(0, R.id.menuListView);
        // The star is clicked on a view newly built by the adapter for position 0, not on an
        // on-screen child. The wait then polls the adapter's item 0 until it is a favourite.
        items.getAdapter().getView(0, null, items).findViewById(R.id.starred_btn).performClick();
        app.waitUntil(() -> ((MenuItem) items.getAdapter().getItem(0)).isFavorite());

        tapRow(R.id.menuListView, o -> o instanceof MenuItem && "Cheese Pizza".equals(((MenuItem) o).getName()));
        app.waitFor(0, MenuItemsOptionsFragment.class);
        ViewGroup comments = app.view(0, R.id.note_box_layout);
        // The flag control exists only once the notes are shown, hence the wait. The positive
        // button of the following dialog confirms the report.
        app.waitUntil(() -> comments.findViewById(R.id.flag_image_user) != null);
        comments.findViewById(R.id.flag_image_user).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitUntil(() -> {
            try {
                // The first item of the first section must be both a favourite and have its first
                // note flagged. A failed request returns false, so polling continues.
                MenuItem pizza = new MenuAction(c, "2", ApiParam.makeParam("oauth_token", app.token())).execute(c).getSections().get(0).getItems().get(0);
                return pizza.isFavorite() && pizza.getNotes().get(0).flagged;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
