/*
 * Shows the thank-you screen after checkout, offering a call button and a feedback-email button.
 * Once the activity exists, it calls AppRater.raterApp and removes the cartId and cartServiceId
 * preferences from SessionStore. Clicks on the two buttons are handled here; all others go to
 * BaseFragment.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.utils.AppRater;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;

public class CheckoutConfirmationFragment extends BaseFragment implements OnClickListener {

    public static CheckoutConfirmationFragment newInstance() {
        return new CheckoutConfirmationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fgmt_checkout_confirmation, container, false);
        // Both buttons use this fragment as their listener, so their clicks reach onClick below.
        root.findViewById(R.id.confirmationBtnCall).setOnClickListener(this);
        root.findViewById(R.id.confirmationBtnFeedback).setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppRater.raterApp(getActivity());
        // This runs whenever the activity is created for this fragment, including recreation, so
        // both cart keys are removed each time and not only on first display.
        SessionStore.removePreference(getActivity(), "cartId");
        SessionStore.removePreference(getActivity(), "cartServiceId");
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmationBtnCall:
                AppUtils.makeCall(getActivity(), "18005550100");
                break;
            case R.id.confirmationBtnFeedback:
                // The subject embeds the installed version name by replacing the <version>
                // placeholder; with a version name of 2.1 the subject ends up containing v2.1
                // feedback.
                String version = AppUtils.getAppVersionName(getActivity());
                String subject = "Example Android app v<version> feedback";
                subject = subject.replace("<version>", version);
                AppUtils.sendEmail(getActivity(), "feedback@company.example", subject);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    //Setups

    @Override
    protected String getActionBarTitle() {
        return "Thank you";
    }

    @Override
    protected String getAnalyticsName() {
        return "Thank you Screen";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

}
