/*
 * Runs the app's API action classes against a local RestServer with no screens involved, checking
 * login and cart arithmetic on the server's answers. Each test gets a fresh server from TestServer
 * with one registered account, and the server is stopped afterwards. Every action is built and
 * executed with the same Robolectric application context.
 */
package com.pelleza.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.pelleza.android.AppTestRunner;
import com.pelleza.android.TestServer;
import com.pelleza.android.model.Cart;
import com.pelleza.android.services.actions.AddItemToCartAction;
import com.pelleza.android.services.actions.CreateCartAction;
import com.pelleza.android.services.actions.GetCartAction;
import com.pelleza.android.services.actions.LoginAction;
import com.pelleza.android.services.actions.RegisterAction;
import com.pelleza.android.services.actions.RemoveItemFromCartAction;
import com.pelleza.android.services.responses.AddItemToCartResult;
import com.pelleza.android.services.responses.CreateCartResult;
import com.pelleza.android.services.responses.GetCartResult;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import restserver.RestServer;

@RunWith(AppTestRunner.class)
public class ActionsAgainstServerTest {

    private RestServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        // Registration includes a password confirmation, and the tests log in with the same email
        // and password.
        new RegisterAction(context, ApiParam.makeParam("email", "ann@example.com"), ApiParam.makeParam("password", "secret1"),
                ApiParam.makeParam("password_confirmation", "secret1"), ApiParam.makeParam("first_name", "Ann")).execute(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginIsRefusedWithAWrongPasswordAndGivesATokenWithTheRightOne() throws Exception {
        try {
            // A refused login surfaces as HttpResponseException, whose status code is checked to
            // be 401.
            new LoginAction(context, "ann@example.com", "wrong").execute(context);
            fail("logged in with a wrong password");
        } catch (HttpResponseException e) {
            assertEquals(401, e.getStatusCode());
        }
        assertNotNull(new LoginAction(context, "ann@example.com", "secret1").execute(context).getAuthToken());
    }

    @Test
    public void aCartsTotalsFollowTheItemsAddedAndRemoved() throws Exception {
        String token = new LoginAction(context, "ann@example.com", "secret1").execute(context).getAuthToken();
        ApiParam auth = ApiParam.makeParam("oauth_token", token);
        CreateCartResult created = new CreateCartAction(context, auth, ApiParam.makeParam("service_id", 2),
                ApiParam.makeParam("address1", "1 Main St"), ApiParam.makeParam("postal_code", "10003")).execute(context);
        // The new cart's id is read from the first cart in the answer's updated section.
        long cartId = created.updated.carts.get(0).id;

        AddItemToCartResult pizza = new AddItemToCartAction(context, auth, ApiParam.makeParam("cart_id", cartId),
                ApiParam.makeParam("menu_item_id", "21"), ApiParam.makeParam("menu_item_option_choice_ids", "212,213"),
                ApiParam.makeParam("quantity", 2)).execute(context);
        // Two pizzas with choices 212 and 213 make a 32.0 line, and the description lists the
        // chosen options after the item name.
        assertEquals(32.0, pizza.updated.cartItems.get(0).price, 0.001);
        assertEquals("Cheese Pizza (Large, Pepperoni)", pizza.updated.cartItems.get(0).description);
        // Item 22 is added without a quantity or choices.
        new AddItemToCartAction(context, auth, ApiParam.makeParam("cart_id", cartId),
                ApiParam.makeParam("menu_item_id", "22")).execute(context);

        Cart cart = new GetCartAction(context, String.valueOf(cartId), auth).execute(context).updated.carts.get(0);
        // Food is 36.5, so item 22 adds 4.5 to the pizza line's 32.0.
        assertEquals(36.5, cart.food, 0.001);
        assertEquals(3.24, cart.tax, 0.001);
        // The total is food plus tax plus two fixed amounts: 36.5 + 3.24 + 1.5 + 0.5 = 41.74.
        assertEquals(36.5 + 3.24 + 1.5 + 0.5, cart.total, 0.001);
        assertEquals(2, cart.getCartItems().size());

        // The second cart item is taken to be item 22, by the order in which the items were added.
        long knotsId = cart.getCartItems().get(1).id;
        new RemoveItemFromCartAction(context, String.valueOf(knotsId), auth).execute(context);
        GetCartResult after = new GetCartAction(context, String.valueOf(cartId), auth).execute(context);
        // With that item gone, food falls back to the pizza line's 32.0 and one item remains.
        assertEquals(32.0, after.updated.carts.get(0).food, 0.001);
        assertEquals(1, after.updated.cartItems.size());
    }
}
