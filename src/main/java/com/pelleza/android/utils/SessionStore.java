/*
 * Static helpers that read and write one SharedPreferences file, named by
 * SESSION_STORE_PREFERENCE_KEY and opened in private mode (0 is MODE_PRIVATE). The typed getters
 * return a fixed default when a key is absent, and every setter calls commit(), which writes
 * synchronously before returning. Saved carts are stored per user as two parallel lists of longs:
 * one holds cart ids and the other holds the matching service ids. Both lists are kept
 * index-aligned by appending to both or removing the same index from both. Each list is flattened
 * into keys name_0 to name_{n-1} plus a name_size count.
 */
package com.pelleza.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelleza.android.model.Cart;

import java.util.ArrayList;
import java.util.List;

public class SessionStore {

    private static String tag = "SessionStore";

    /**
     * Name of the single preferences file that every method opens; clear() wipes everything in it,
     * including the flattened saved-cart lists.
     */
    public static final String SESSION_STORE_PREFERENCE_KEY = "com.wayfarer.simplify.sessionStore";

    public static final String SERVER_URL = "waiterApiUrl";
    public static final String KEY_AUTHORIZATION_HEADER = "authHeader";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    public static final String KEY_USER_ID = "userId";
	public static final String KEY_USER_ID_2 = "id";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_PHONE = "userPhone";
    public static final String KEY_WAITERBUCKS = "waiterbucksBalance";
    public static final String KEY_WAITERPOINTS = "waiterpoints";
	public static final String CART_ID = "cartId";
	public static final String CART_SERVICE_ID = "cartServiceId";
	public static final String LAST_ADDRESS_LABEL = "lastAddressLabel";
	public static final String LAST_ADDRESS = "lastAddressAdd1";
	public static final String LAST_ADDRESS_PC = "lastAddressPC";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String MENU_FAVORITES_CHANGED = "favoritesChanged";
	public static final String CHECKED_FILTER_BY_DEFAULT = "is_checked_by_default";

	public static final String ORDER_COUNT_API =  "order_count_api";
	public static final String ORDER_COUNT =  "order_count";
	public static final String NEXT_ORDERS_RATE =  "next_orders_rate";
	public static final String ORDER_RATE_INCREMENT =  "order_rate_increment";
	public static final String DONT_SHOW_RATE_AGAIN =  "dont_show_rate_again";
    public static final String VCS_ENABLED = "vcs_enabled";
    public static final String REPORTED_COMMENTS = "reported_comments";
    public static final String REPORTED_PHOTOS = "reported_photos";

    /**
     * Compared with user_id in the public readList.
     */
    public static final String GUEST = "guest";

    /**
     * Removes every entry in the store, not only the KEY_ constants, and blocks until the empty
     * file is written.
     */
    public static void clear(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SESSION_STORE_PREFERENCE_KEY, 0);
        SharedPreferences.Editor prefWriter = prefs.edit();
        prefWriter.clear();
        prefWriter.commit();
    }

    public static void savePreferenceValue(Context context, String key,
            String value) {
        // Per the SharedPreferences contract, storing a null value behaves like removing the key.
        context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, 0).edit()
                .putString(key, value).commit();
    }

    /**
     * Returns null when the key was never stored; isPreferenceSet tells an absent key apart from a
     * stored value.
     */
    public static String getPreferenceValue(Context context, String key) {
        return context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, 0)
                .getString(key, null);
    }

	/**
	 * The primitive default 0 is autoboxed, so this never returns null; an absent key and a stored
	 * 0 read the same.
	 */
	public static Long getLongPreferenceValue(Context context, String key) {
		return context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, 0).getLong(key, 0l);
	}

	public static void setLongPreferenceValue(Context context, String key, Long value) {
		// The Long argument is unboxed for putLong, so a null value throws NullPointerException
		// before anything is written.
		context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, 0).edit().putLong(key, value).commit();
	}

	public static int getIntPreferenceValue(Context context, String key) {
		// Defaults to 0 when absent, like the long, float (0.0f) and boolean (false) getters
		// below.
		return context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, 0)
				.getInt(key, 0);
	}

    public static void setIntPreferenceValue(Context context, String key, int value) {
        context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, 0).edit()
                .putInt(key, value).commit();
    }

    public static float getFloatPreferenceValue(Context context, String key) {
        return context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, 0)
                .getFloat(key, 0.0f);
    }

    public static void setFloatPreferenceValue(Context context, String key, float value) {
        context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, 0).edit()
                .putFloat(key, value).commit();
    }

    public static boolean getBoolPreferenceValue(Context context, String key) {
        return context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, 0)
                .getBoolean(key, false);
    }

    public static void setBoolPreferenceValue(Context context, String key,
            boolean value) {
        context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, 0).edit()
                .putBoolean(key, value).commit();
    }

    public static boolean isPreferenceSet(Context context, String key) {
        return context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, 0)
                .contains(key);
    }

    public static void removePreference(Context context, String key) {
        context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, 0).edit()
                .remove(key).commit();
    }

    /**
     * Reads both per-user lists, appends to each, then writes both back so their indices stay
     * paired; for example, [5] and [9] plus cart 7 at service 3 become [5,7] and [9,3]. Duplicates
     * are not checked, so adding the same cart twice stores it twice.
     */
    public static void addSavedCart(Context context, Cart cart, String user_id){
        Log.i(tag, "Saving cart to savedCarts list. Cart: " + cart.id + " resto:" + cart.service_id + " userId:" + user_id);
        List<Long> savedCarts = readList(context, "savedCarts_" + user_id);
        savedCarts.add(cart.id);
        List<Long> savedRestos = readList(context, "savedCartsRestoIds_" + user_id);
        // service_id is cast to long so it can be stored in the List<Long> of service ids.
        savedRestos.add((long) cart.service_id);
        writeList(context, savedCarts, "savedCarts_" + user_id);
        writeList(context, savedRestos, "savedCartsRestoIds_" + user_id);
    }

    /**
     * Same append as above, taking the ids directly instead of from a Cart.
     */
    public static void addSavedCart(Context context, Long cartId, Long serviceId, String user_id){
        Log.i(tag, "Saving cart to savedCarts list. Cart: " + cartId + " resto:" + serviceId + " userId:" + user_id);
        List<Long> savedCarts = readList(context, "savedCarts_" + user_id);
        savedCarts.add(cartId);
        List<Long> savedRestos = readList(context, "savedCartsRestoIds_" + user_id);
        savedRestos.add(serviceId);
        writeList(context, savedCarts, "savedCarts_" + user_id);
        writeList(context, savedRestos, "savedCartsRestoIds_" + user_id);
    }

    /**
     * Removes the first occurrence of the cart id and the entry at the same index in the service
     * list; for example, [5,7] and [9,3] minus cart 7 gives index 1, leaving [5] and [9].
     */
    public static void removeSavedCart(Context context, Cart cart, String user_id){
        Log.i(tag, "Removing cart to savedCarts list. Cart: " + cart.id + " resto:" + cart.service_id);
        List<Long> savedCarts = readList(context, "savedCarts_" + user_id);
        if (savedCarts != null && savedCarts.size() > 0) {
            try {
                // i is an int, so the remove calls below select List.remove(int) by position, not
                // remove(Object). An id that is absent gives -1, and remove(-1) throws; the
                // exception is caught and logged.
                int i = savedCarts.indexOf(cart.id);
                savedCarts.remove(i);
                List<Long> savedRestos = readList(context, "savedCartsRestoIds_" + user_id);
                savedRestos.remove(i);
                // Both lists are written only after both removals succeed, so a failed lookup
                // leaves the stored lists unchanged.
                writeList(context, savedCarts, "savedCarts_" + user_id);
                writeList(context, savedRestos, "savedCartsRestoIds_" + user_id);
            } catch (Exception e) {
                Log.w(tag, "Caught an except while trying to remove saved cart. ");
            }
        } else {
            Log.w(tag, "There are no saved carts.");
        }
    }

    /**
     * Same index-paired removal as above, matched on the raw cart id.
     */
    public static void removeSavedCart(Context context, Long cartId, String user_id){
        Log.i(tag, "Removing cart to savedCarts list. Cart: " + cartId);
        List<Long> savedCarts = readList(context, "savedCarts_" + user_id);
        if (savedCarts != null && savedCarts.size() > 0) {
            try {
                int i = savedCarts.indexOf(cartId);
                savedCarts.remove(i);
                List<Long> savedRestos = readList(context, "savedCartsRestoIds_" + user_id);
                savedRestos.remove(i);
                writeList(context, savedCarts, "savedCarts_" + user_id);
                writeList(context, savedRestos, "savedCartsRestoIds_" + user_id);
            } catch (Exception e) {
                Log.w(tag, "Caught an except while trying to remove saved cart. ");
            }
        } else {
            Log.w(tag, "There are no saved carts.");
        }
    }

    /**
     * Base names; combined with "_" + user_id they give the same list names that the add and
     * remove methods build.
     */
    public static final String SAVED_CARTS = "savedCarts";
    public static final String SAVED_RESTO = "savedCartsRestoIds";

    /**
     * Replaces a stored list in one commit. The old element keys are removed using the previous
     * size so that a shorter list leaves no stale entries.
     */
    private static void writeList(Context context, List<Long> list, String name) {
        SharedPreferences prefs = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Example: old size 3 and new list [4] removes _0, _1 and _2, puts _0=4 and size=1. The
        // editor applies removals before puts on commit, so _0 survives.
        int size = prefs.getInt(name + "_size", 0);
        for(int i=0;i<size;i++) {
            editor.remove(name + "_" + i);
        }

        for(int i=0;i<list.size();i++) {
            editor.putLong(name + "_" + i, list.get(i));
        }
        editor.putInt(name + "_size", list.size());
        editor.commit();
    }

    /**
     * Builds the list name as name + "_" + user_id for every user id, guest included, then
     * delegates to the private reader.
     */
    public static List<Long> readList(Context context, String name, String user_id) {
        if (GUEST.equals(user_id)) {
            return readList(context, name + "_" + user_id);
        }

        return readList(context, name + "_" + user_id);
    }

    /**
     * A list that was never written has size 0 and reads as empty. Each call returns a new
     * ArrayList, so callers may modify it freely; nothing is persisted until writeList.
     */
    private static List<Long> readList(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(SESSION_STORE_PREFERENCE_KEY, Context.MODE_PRIVATE);
        int size = prefs.getInt(name + "_size", 0);
        List<Long> array = new ArrayList<Long>(size);
        for(int i=0;i<size;i++) {
            // A missing element key reads as 0.
            array.add(prefs.getLong(name + "_" + i, 0l));
        }
        return array;
    }
}
