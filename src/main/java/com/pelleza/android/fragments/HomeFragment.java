/*
 * Runs the main menu, whose six buttons lead to delivery, take-out, settings, orders, VCS and
 * reviews. Orders, VCS and reviews require a login. When the user is signed out, the button press
 * stores the requested action as a Runnable, sets requestLogIn and opens the login screen.
 * onResume later posts that Runnable, which checks the login state again and clears the flag. The
 * VCS path also checks a stored "vcs_enabled" preference. It then chains two requests, VCS
 * instances followed by VCS carts, behind a progress dialog before opening the site selection
 * screen.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Filters;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.io.Serializable;

public class HomeFragment extends BaseFragment implements View.OnClickListener, Serializable {
    private String tag = getClass().getSimpleName();
    /**
     * True only while a deferred post-login action is pending; each Runnable sets it back to false
     * when it runs.
     */
    private boolean requestLogIn;
    /**
     * Holds only the most recent deferred action, because each signed-out button press replaces
     * it. It is never cleared, and requestLogIn alone keeps it from running again.
     */
    private Runnable mPostLoginRunnable;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_home, container, false);
        View btn = view.findViewById(R.id.homeBtnDelivery);
        btn.setOnClickListener(this);
        btn = view.findViewById(R.id.homeBtnReplay);
        btn.setOnClickListener(this);
        btn = view.findViewById(R.id.homeBtnTakeOut);
        btn.setOnClickListener(this);
        btn = view.findViewById(R.id.homeBtnVCS);
        btn.setOnClickListener(this);
        btn = view.findViewById(R.id.homeBtnSettings);
        btn.setOnClickListener(this);
        btn = view.findViewById(R.id.homeBtnReviews);
        btn.setOnClickListener(this);
        // Called every time the home view is inflated, including when the user returns to this
        // screen.
        Filters.destroyInstance();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    protected String getAnalyticsName() {
        return "Home Screen";
    }


    @Override
    public void onResume() {
        super.onResume();
        // Posting to the view's queue runs the action after onResume finishes. If the user leaves
        // the login screen without signing in, the Runnable still runs, finds no login, and clears
        // the flag, so the request is dropped.
        if (requestLogIn && mPostLoginRunnable != null) {
            getView().post(mPostLoginRunnable);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.homeBtnDelivery) {
            goToDeliveryFragment();
        } else if (id == R.id.homeBtnTakeOut) {
            goToTakeoutFragment();
        } else if (id == R.id.homeBtnSettings) {
            goToSettings(0);
        } else if (id == R.id.homeBtnReplay) {
            // Signed-in users go straight to orders; otherwise the same navigation is deferred
            // until after login.
            if (AppUtils.isLoggedIn(getActivity())) {
                goToOrders(0);
            } else {
                requestLogIn = true;
                mPostLoginRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because returning from the login screen does not prove the
                        // login succeeded.
                        if (AppUtils.isLoggedIn(getActivity())) {
                            goToOrders(0);
                        }
                        requestLogIn = false;
                    }
                };
                goToLogin(0);
            }
        } else if (id == R.id.homeBtnVCS) {
            if (AppUtils.isLoggedIn(getActivity())) {
                // A signed-in user without the "vcs_enabled" preference gets an explanatory dialog
                // instead of a network request.
                if (SessionStore.getBoolPreferenceValue(getActivity(), "vcs_enabled")) {
                    doGetVcsSiteAndGoToSelectVcsSite();
                } else {
                    String title = "VCS";
                    String msg = "You are not a registered user for any VCS accounts.  Please contact Dinerhub.example for assistance if you think you should be.";
                    showMessageDialog(getActivity(), title, msg);
                }
            } else {
                requestLogIn = true;
                mPostLoginRunnable = new Runnable() {

                    @Override
                    public void run() {
                        if (AppUtils.isLoggedIn(getActivity())) {
                            if (SessionStore.getBoolPreferenceValue(getActivity(), "vcs_enabled")) {
                                doGetVcsSiteAndGoToSelectVcsSite();
                            } else {
                                String title = "VCS";
                                String msg = "You are not a registered user for any VCS accounts.  Please contact Dinerhub.example for assistance if you think you should be.";
                                showMessageDialog(getActivity(), title, msg);
                            }
                        }
                        requestLogIn = false;
                    }
                };
                goToLogin(0);
            }
        } else if (id == R.id.homeBtnReviews) {
            if (AppUtils.isLoggedIn(getActivity())) {
                goToReviewsFragment();
            } else {
                requestLogIn = true;
                mPostLoginRunnable = new Runnable() {

                    @Override
                    public void run() {
                        if (AppUtils.isLoggedIn(getActivity())) {
                            goToReviewsFragment();
                        }
                        requestLogIn = false;
                    }
                };
                goToLogin(0);
            }
        } else {
            super.onClick(v);
        }

    }

    /**
     * Shows a progress dialog and requests VCS instances through doGetVcs. If any come back, it
     * requests the VCS carts. It then opens site selection with both responses, so that screen has
     * instances and carts together.
     */
    private void doGetVcsSiteAndGoToSelectVcsSite() {
        // Declared final so that the nested callbacks can close the dialog.
        final WaiterProgressDialog dialog = new WaiterProgressDialog(this.getActivity(), R.style.CustomDialogTheme);
        TaskCallback<Result> callback = new TaskCallback<Result>() {

            @Override
            public void success(Context c, Result data) {
                final VcsInstanceResponse res = (VcsInstanceResponse) data;
                // A null or empty instance list only closes the dialog; nothing else is requested,
                // shown or opened.
                if (res.results != null && res.results.size() > 0) {
                    // load the VCS carts before opening the site selection
                    TaskCallback<Result> callbackCartResponse = new TaskCallback<Result>() {

                        @Override
                        public void success(Context c, Result data) {
                            try {
                                GetCartsResponse res2 = (GetCartsResponse) data;
                                // The dialog is closed after navigation. A response of the wrong
                                // type is caught by the ClassCastException handler, which shows a
                                // toast and logs a warning.
                                goToSelectVcsSite(0, res, res2);
                                dialog.cancel();
                            } catch (ClassCastException ex) {
                                AppUtils.showToast(getActivity(), "Can not get the response. Please try again later", 1000);
                                Log.w(tag, ex.getLocalizedMessage());
                            } catch (Exception ee) {
                                Log.i(tag, ee.getMessage());
                            }
                        }

                        @Override
                        public void fail(Context c, Throwable t) {
                            // Closing the dialog is wrapped in its own try, so an exception there
                            // still lets the error reach onFail.
                            try {
                                dialog.cancel();
                            } catch (Exception ee) {
                                Log.i(tag, ee.getMessage());
                            }
                            onFail(c, t);
                        }

                    };

                    getVcsCarts(getActivity(), true, callbackCartResponse, true, false);
                } else {
                    dialog.cancel();
                }
            }

            @Override
            public void fail(Context c, Throwable t) {
                try {
                    dialog.cancel();
                } catch (Exception ee) {
                    Log.i(tag, ee.getMessage());
                }
                onFail(c, t);
            }

        };
        // The dialog is shown before the request starts, so that any callback can close it.
        dialog.show();
        doGetVcs(callback, true, false);
    }

}
