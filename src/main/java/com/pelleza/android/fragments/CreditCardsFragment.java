/*
 * Lists the user's saved credit cards, optionally filtered by the card types a given restaurant
 * accepts, and lets the user pick, edit, add or delete cards. The fetch runs through
 * doGetCreditCards with the shared callback cback, which binds rows with showCreditCard or, when
 * none match, shows the restaurant's accepted types. Tapping a row's edit button either delivers
 * the card to an OnCreditCardSelected listener and goes back, or opens the edit screen. The action
 * bar button toggles edit mode, which reveals per-row delete controls; a confirmed delete calls
 * RemoveCreditCardAction, clears the panel and fetches again with cback.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.CreditCard;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.services.actions.RemoveCreditCardAction;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.GetCreditCardsResult;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CreditCardsFragment extends BaseFragment implements OnClickListener {

    private String tag = getClass().getSimpleName();
    /**
     * Month/year pattern pinned to the US locale, so its digits and layout don't follow the device
     * language.
     */
    public static final SimpleDateFormat creditExpireFormat = new SimpleDateFormat("MM/yyyy", Locale.US);

    private LinearLayout vSavedAddressPanel;
    private ServiceTask mTask;
    /**
     * True while the delete controls are shown; flipped by the action bar button through
     * toggleEditMode.
     */
    private boolean mEditMode = false;
    /**
     * When set, tapping a card selects it for the caller instead of opening the editor.
     */
    private OnCreditCardSelected callback = null;
    /**
     * Optional. When it is set before the fetch returns, only cards whose type appears in its
     * credit_card_types are listed.
     */
    private Restaurant restaurant;
    /**
     * Message line listing the restaurant's accepted card types. It is filled only while it is
     * GONE, so later calls leave the text already shown unchanged.
     */
    private TextView credit_card_accept;

    public interface OnCreditCardSelected {
        void OoCreditCardSelected(CreditCard card);
    }


    public static CreditCardsFragment newInstance(int tab) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        CreditCardsFragment fgmt = new CreditCardsFragment();
        fgmt.setArguments(args);
        return fgmt;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fgmt_credit_cards, container, false);
        root.findViewById(R.id.addressBtnAdd).setOnClickListener(this);
        root.findViewById(R.id.addressesBtnAddAddress).setOnClickListener(this);
        credit_card_accept = (TextView) root.findViewById(R.id.credit_card_accept);
        vSavedAddressPanel = (LinearLayout) root.findViewById(R.id.addressesSavedAddressesContainer);
        vSavedAddressPanel.removeAllViews();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the card fetch with cback, the same callback reused for the reload after a
        // delete.
        doGetCreditCards(cback);
    }

    /**
     * Shared by the first load and every reload. A response with an updated block binds its cards.
     * Without that block, a set restaurant still gets its accepted-types message, and with neither
     * nothing is shown.
     */
    private TaskCallback<Result> cback = new TaskCallback<Result>() {
        @Override
        public void fail(Context context, Throwable error) {
            onFail(context, error);
        }

        @Override
        public void success(Context context, Result data) {
            GetCreditCardsResult result = (GetCreditCardsResult) data;
            if (result.updated != null) {
                List<CreditCard> creditCards = result.updated.creditCards;
                bindAddress(creditCards);
            }else if (restaurant !=null){
                showCreditCardAcceptedByRestaurant(restaurant.credit_card_types);
            }
        }
    };

    /**
     * With a restaurant, cards are added in the order of the restaurant's accepted types, compared
     * case-sensitively with equals. For example, accepted types Visa then Amex and cards Amex then
     * Visa show Visa first, then Amex. Without a restaurant, every card is added in response
     * order.
     */
    private void bindAddress(List<CreditCard> messages) {
        if (restaurant != null) {
            List<String> credit_card_types = restaurant.credit_card_types;
            for (String type : credit_card_types) {
                for (CreditCard message : messages) {
                    if (type.equals(message.type)) {
                        showCreditCard(message);
                    }
                }
            }

            // Counting the panel's rows after binding tells whether any card matched; zero means
            // the user sees the accepted-types message instead.
            int numCards = vSavedAddressPanel.getChildCount();
            if (numCards < 1) {
                showCreditCardAcceptedByRestaurant(credit_card_types);
            }
        } else {
            for (CreditCard message : messages) {
                showCreditCard(message);
            }
        }
    }

    /**
     * Builds a comma-separated, upper-cased list ending in a period. For Visa and MasterCard the
     * text becomes THIS RESTAURANT ACCEPTS VISA, MASTERCARD. An empty list leaves just the opening
     * phrase with its trailing space. The line is made visible the first time this runs.
     */
    public void showCreditCardAcceptedByRestaurant(List<String> credit_card_types) {
        if(credit_card_accept.getVisibility()==View.GONE) {
            credit_card_accept.setVisibility(View.VISIBLE);
            String accepts="This restaurant accepts ";
            for (int i=0;i<credit_card_types.size();i++){
                if (i == credit_card_types.size()-1){
                    accepts+=credit_card_types.get(i)+".";
                }else accepts+=credit_card_types.get(i)+", ";
            }
            credit_card_accept.setText(accepts.toUpperCase());
        }
    }

    /**
     * Inflates a row without a parent and fills in the brand, holder name, masked number, expiry
     * month and year, and the billing street when a billing address exists. It then appends the
     * row to the panel. Both the row and its edit button carry the card as tag: onClick reads the
     * button's tag, and toggleEditMode reads the row's.
     */
    public void showCreditCard(CreditCard message) {
        View vMessage = getActivity().getLayoutInflater().inflate(R.layout.lst_edit_credit_card_item, null);
        TextView brand = ((TextView) vMessage.findViewById(R.id.creditCardBrand));
        TextView user = ((TextView) vMessage.findViewById(R.id.creditCardUser));
        TextView number = ((TextView) vMessage.findViewById(R.id.creditCardNumber));
        TextView expire = ((TextView) vMessage.findViewById(R.id.creditCardExpires));
        TextView location = ((TextView) vMessage.findViewById(R.id.creditCardLocation));

        brand.setText(message.type);
        user.setText(message.first_name + " " + message.last_name);
        // Only the last four digits come from the card; the rest is a fixed mask.
        number.setText("Number: xxxx xxxx xxxx " + message.last4);
        expire.setText("Expires on:" + message.expiration_month + "/" + message.expiration_year);
        if (message.billingAddress != null) {
            location.setText(message.billingAddress.address1);
        }
        vMessage.setTag(message);
        vSavedAddressPanel.addView(vMessage);
        View bt_edit = vMessage.findViewById(R.id.lstEditAddressItem);
        bt_edit.setTag(message);
        bt_edit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addressBtnAdd:
                goToAddCreditCard(getTab());
                break;

            // With a listener set, the card is handed over and the screen is popped. Without one,
            // the edit screen opens for that card in the current tab.
            case R.id.lstEditAddressItem:
                CreditCard card = (CreditCard) v.getTag();
                if (callback != null) {
                    callback.OoCreditCardSelected(card);
                    getHomeActivity().onBackPressed();
                } else
                    goToEditCreditCard(getTab(), card);
                break;
            // The action bar's right button, labelled Edit by default, flips edit mode.
            case R.id.actionbar_right_btn:
                boolean flag = !mEditMode;
                toggleEditMode(flag);
                break;

            // This add button is shown only in edit mode and does the same thing as addressBtnAdd.
            case R.id.addressesBtnAddAddress:
                goToAddCreditCard(getTab());
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Deletes the card by id, using the stored access token. The failure path ignores the error it
     * receives and always shows the same alert about upcoming orders.
     */
    private void doDeleteAddress(final CreditCard card) {
        Log.i(tag, "Deleting cc " + card.type);
        WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        ServiceTask task = new ServiceTask(getActivity(), dialog, new RemoveCreditCardAction(getActivity(), String.valueOf(card.id),
                SessionStore.getPreferenceValue(getActivity(), "accessToken")));
        task.setCallback(new TaskCallback<Result>() {
            @Override
            public void fail(Context context, Throwable error) {
                AppUtils.showAlertDialog("Error", "You have upcoming orders, so at least one credit card must be on-file and this card cannot be deleted. Please edit this card or add a new card instead.", getActivity());
            }

            @Override
            public void success(Context context, Result data) {
                ApiResponse result = (ApiResponse) data;
                // Clearing first matters because showCreditCard only appends; without it, every
                // card would appear twice after the reload.
                vSavedAddressPanel.removeAllViews();
                doGetCreditCards(cback);
            }
        });
        task.execute();
    }

    /**
     * Passing true reveals each row's delete toggle and wires a two-step delete. The first tap on
     * the toggle rotates it and slides in the full delete button, a second tap hides that button
     * again, and only a tap on the full button deletes the card. Passing false hides both controls
     * on every row and sets the label back to Edit. Both branches also show or hide the add
     * button.
     */
    private void toggleEditMode(boolean flag) {
        if (flag) {
            mEditMode = true;
            for (int i = 0; i < vSavedAddressPanel.getChildCount(); i++) {
                final View item = vSavedAddressPanel.getChildAt(i);
                final View delete = item.findViewById(R.id.addressesBtnDelete);
                delete.setVisibility(View.VISIBLE);
                delete.setTag(item.getTag());
                final View deleteFull = item.findViewById(R.id.addressBtnDeleteFull);
                deleteFull.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card comes from the row's tag, set in showCreditCard.
                        doDeleteAddress((CreditCard) item.getTag());
                    }
                });
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isShown picks the direction, so successive taps alternate between reveal
                        // and hide.
                        if (!deleteFull.isShown()) {
                            deleteFull.setVisibility(View.VISIBLE);
                            delete.startAnimation(AnimationUtils.loadAnimation(
                                    getActivity(), R.anim.rotate_90));
                            deleteFull.startAnimation(AnimationUtils.loadAnimation(
                                    getActivity(), R.anim.slide_in_left));
                        } else {
                            deleteFull.setVisibility(View.GONE);
                            delete.startAnimation(AnimationUtils.loadAnimation(
                                    getActivity(), R.anim.rotate_back));
                            deleteFull.startAnimation(AnimationUtils.loadAnimation(
                                    getActivity(), android.R.anim.slide_out_right));
                        }
                    }
                });
                ((Button) getView().findViewById(R.id.actionbar_right_btn)).setText("Done");
                // The Done label and the add button are set inside the loop, once per row. With no
                // rows they stay as they were, though mEditMode still becomes true.
                getView().findViewById(R.id.addressesBtnAddAddress).setVisibility(View.VISIBLE);
            }
        } else {
            mEditMode = false;
            for (int i = 0; i < vSavedAddressPanel.getChildCount(); i++) {
                final View item = vSavedAddressPanel.getChildAt(i);
                View delete = item.findViewById(R.id.addressesBtnDelete);
                View deleteFull = item.findViewById(R.id.addressBtnDeleteFull);
                delete.setVisibility(View.GONE);
                deleteFull.setVisibility(View.GONE);
                delete.setTag(item.getTag());
            }
            ((Button) getView().findViewById(R.id.actionbar_right_btn)).setText("Edit");
            getView().findViewById(R.id.addressesBtnAddAddress).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelWork(mTask);
    }

    public OnCreditCardSelected getCallback() {
        return callback;
    }

    /**
     * Set before the fragment is shown to turn taps into selection rather than editing.
     */
    public void setCallback(OnCreditCardSelected callback) {
        this.callback = callback;
    }

    //Setups
    @Override
    protected String getActionBarTitle() {
        return "Credit Card List";
    }

    @Override
    protected String getAnalyticsName() {
        return "Credit Cards Screen";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected String getActionBarRightBtnText() {
        return "Edit";
    }

}
