/*
 * Lists the user's corporate accounts and lets a caller pick one. When the activity is created, it
 * fetches the accounts with GetCorporateAccountsAction, passing the stored access token as
 * oauth_token. On success it inflates one row per account into the container, tagging each row
 * with its account. Clicking a row hands that account to the registered OnAccountSelected and goes
 * back; with no listener set, the click does nothing. The running task is kept in mTask so
 * onDestroyView can pass it to cancelWork.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.CorporateAccount;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.GetCorporateAccountsAction;
import com.pelleza.android.services.responses.GetCorporateAccountsResult;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.List;

public class CoporateAccountsFragment extends BaseFragment implements OnClickListener {

    private String tag = getClass().getSimpleName();
    /**
     * Container for the account rows. It is emptied in onCreateView, so a recreated view starts
     * blank before rows are bound again.
     */
    private LinearLayout vSavedAddressPanel;
    /**
     * Kept so onDestroyView can hand the fetch to cancelWork when the view is torn down.
     */
    private ServiceTask mTask;
    /**
     * Set by the caller through setCallback; while it is null, row clicks are ignored.
     */
    private OnAccountSelected callback = null;

    /**
     * Receives the account the user picked from the list.
     */
    public interface OnAccountSelected {
        void onAccountSelected(CorporateAccount account);
    }


    /**
     * The tab index is stored in the arguments bundle under the key tab, so it survives fragment
     * recreation along with the arguments.
     */
    public static CoporateAccountsFragment newInstance(int tab) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        CoporateAccountsFragment fgmt = new CoporateAccountsFragment();
        fgmt.setArguments(args);
        return fgmt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fgmt_corporate_account, container, false);
        vSavedAddressPanel = (LinearLayout) root.findViewById(R.id.addressesSavedAddressesContainer);
        vSavedAddressPanel.removeAllViews();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doGetCreditCards();
    }

    /**
     * Loads the corporate accounts. The progress dialog is handed to ServiceTask, fail goes to
     * onFail, and success binds the rows.
     */
    private void doGetCreditCards() {

        WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setMessage("Loading");

        mTask = new ServiceTask(getActivity(), dialog, new GetCorporateAccountsAction(getActivity()));
        mTask.setCallback(new TaskCallback<Result>() {
            @Override
            public void fail(Context context, Throwable error) {
                onFail(context, error);
            }

            @Override
            public void success(Context context, Result data) {
                GetCorporateAccountsResult result = (GetCorporateAccountsResult) data;
                // A null results list leaves the panel empty; an empty list binds no rows either.
                if (result.results != null) {
                    List<CorporateAccount> addressMessages = result.results;
                    bindAddress(addressMessages);
                }
            }
        });

        String accessToken = SessionStore.getPreferenceValue(getActivity(), "accessToken");
        ApiParam param = ApiParam.makeParam("oauth_token", accessToken);
        mTask.execute(param);
    }

    /**
     * Each row is inflated with the panel as parent only for layout params and is attached by
     * addView. It shows the account number and carries its CorporateAccount as tag, which onClick
     * reads back.
     */
    private void bindAddress(List<CorporateAccount> messages) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        int i = 0;
        for (CorporateAccount message : messages) {

            View vMessage;
            vMessage = inflater.inflate(R.layout.lst_corp_account_item, vSavedAddressPanel, false);
            TextView name = ((TextView) vMessage.findViewById(R.id.menu_item_name));
            name.setText(message.number);
            vMessage.setTag(message);
            vMessage.setOnClickListener(this);

            //Set background
            if (messages.size() == 1)
                vMessage.setBackgroundResource(R.drawable.btn_menu);
            else if (i == 0) //first item
                vMessage.setBackgroundResource(R.drawable.btn_menu_top);
            else if (i == messages.size() - 1) //last item
                vMessage.setBackgroundResource(R.drawable.btn_menu_bottom);
            else // middle items
                vMessage.setBackgroundResource(R.drawable.btn_menu_middle);

            // The background set above depends on position. A lone row gets btn_menu; otherwise
            // the first row gets the top shape, the last the bottom, and the rest the middle. With
            // three accounts: i=0 top, i=1 middle, i=2 bottom.
            vSavedAddressPanel.addView(vMessage);

            i++;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Matches rows whose view id is resto_item; the tag set in bindAddress gives the
            // account back.
            case R.id.resto_item:
                CorporateAccount card = (CorporateAccount) v.getTag();

                if (callback != null) {
                    callback.onAccountSelected(card);
                    // The back press follows delivery of the choice, so the listener has the
                    // account before this list closes.
                    getHomeActivity().onBackPressed();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hands the fetch task to cancelWork as the view goes away.
        cancelWork(mTask);
    }

    //Setups
    @Override
    protected String getActionBarTitle() {
        return "Select an Account";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    //Callback
    public OnAccountSelected getCallback() {
        return callback;
    }

    public void setCallback(OnAccountSelected callback) {
        this.callback = callback;
    }
}
