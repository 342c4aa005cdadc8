/*
 * Runs the sign-in screen for username/password, Google and Facebook login, all of which send a
 * LoginAction request whose result goes through afterLogin. afterLogin saves the auth token,
 * requests VCS instances, then user info, then may link the social account and finally navigates
 * away. The flags isFacebookLogin, isNormalLogin and bindAccount are shared across these callbacks
 * and decide which provider parameters are sent and whether linking runs. onCreateView must run
 * before onClick or onActivityResult, because it creates mFacebook and the Google client those
 * paths use.
 */
package com.pelleza.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceParam;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.FacebookAccountSignIn;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.LoginAction;
import com.pelleza.android.services.actions.MeAction;
import com.pelleza.android.services.actions.UpdateUserAction;
import com.pelleza.android.services.responses.MeResult;
import com.pelleza.android.services.responses.VcsInstanceResponse;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.utils.ToastUtils;
import com.pelleza.android.widgets.WaiterProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Per-class log tag, taken from the runtime class name so subclasses log under their own name.
     */
    protected String tag = this.getClass().getSimpleName();
    /**
     * Argument key; when its flag is true the screen closes itself with a back press after login
     * instead of opening the profile.
     */
    private static final String REMOVE_ON_LOGIN = "removeOnLogin";
    /**
     * Request code for the Google sign-in intent; onActivityResult handles the Google result only
     * for this code.
     */
    private static final int RC_SIGN_IN = 1;
    /**
     * Facebook helper created in facebookSignInSettings; later read for tokens, ids and email, and
     * to sign out.
     */
    private FacebookAccountSignIn mFacebook;
    /**
     * Selects the provider whose parameters doSignInSocialAccount and bindUserWithSocialAccount
     * send; Facebook success sets it true and Google success sets it false.
     */
    private boolean isFacebookLogin = false;
    /**
     * True for the username/password path; account linking in doGetUserInfo runs only when this
     * and bindAccount are both true.
     */
    private boolean isNormalLogin = true;
    // will keep the flag to check if the user wants to bind the social login account with the app account.
    private boolean bindAccount = false;

    /**
     * Puts the removeOnLogin flag and the tab under the key "tab" into the arguments bundle, so
     * they survive fragment re-creation.
     */
    public static LoginFragment newInstance(int tab, boolean removeOnLogin) {
        Bundle args = new Bundle();
        args.putBoolean(REMOVE_ON_LOGIN, removeOnLogin);
        args.putInt("tab", tab);
        LoginFragment frag = new LoginFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Assumes the fragment was built through newInstance; without arguments, getArguments returns
     * null and this call throws.
     */
    public boolean isRemoveOnLoginSuccesfull() {
        return getArguments().getBoolean(REMOVE_ON_LOGIN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_login, container, false);
        view.findViewById(R.id.loginSingInBtn).setOnClickListener(this);
        view.findViewById(R.id.loginBtnRegister).setOnClickListener(this);
        view.findViewById(R.id.loginBtnForgotPassword).setOnClickListener(this);
        // The "must log in" message appears only when the screen will close itself after login.
        if (isRemoveOnLoginSuccesfull()) {
            view.findViewById(R.id.loginMustLoginMsg).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.loginMustLoginMsg).setVisibility(View.GONE);
        }

        // Google login
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestEmail()
                .build();

        // The client goes into a static field, so every new view replaces the client shared by all
        // instances; it requests profile and email scopes.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        // Kept so the button background can switch between the login and logout drawables as the
        // Google state changes.
        signInButton = (ImageButton) view.findViewById(R.id.sign_in_button);
        view.findViewById(R.id.sign_in_button).setOnClickListener(this);

        // Facebook login
        facebookSignInSettings(view);

        Log.d(tag, "ON CREATE VIEW");
        return view;
    }

    /**
     * Every activity result goes to the Facebook helper first, so its login button can finish its
     * flow; only RC_SIGN_IN results are then parsed as a Google account.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For facebook login
        mFacebook.onActivityResult(requestCode, resultCode, data);
        // For google
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(tag, "ON ACTIVITY CREATED");
    }

    /**
     * An already logged-in user is sent back when removeOnLogin is set, otherwise to the profile;
     * a logged-out user stays on the form.
     */
    @Override
    public void show() {
        super.show();
        Log.d(tag, "ON SHOW\t");
        if (getActivity() != null && AppUtils.isLoggedIn(getActivity()) && isRemoveOnLoginSuccesfull()) {
            getActivity().onBackPressed();
        } else if (getActivity() != null && AppUtils.isLoggedIn(getActivity())) {
            goToProfile();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "ON RESUME");
        // Clears any earlier "existing account" choice on each resume, so a stale choice cannot
        // trigger linking later.
        bindAccount = false;
        // Same redirect rule as show: back press when removeOnLogin is set, otherwise the profile,
        // and only for a logged-in user.
        if (getActivity() != null && AppUtils.isLoggedIn(getActivity()) && isRemoveOnLoginSuccesfull()) {
            getActivity().onBackPressed();
        } else if (getActivity() != null && AppUtils.isLoggedIn(getActivity())) {
            goToProfile();
        }
    }

    /**
     * Dispatches on the clicked view id: password sign-in, register, forgot password, or the
     * Google button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loginSingInBtn) {
            isNormalLogin = true;
            EditText et1 = (EditText) getView().findViewById(R.id.editText1);
            EditText et2 = (EditText) getView().findViewById(R.id.editText2);
            // An empty username with an empty password shows the combined message; an empty
            // username alone shows the username message. Focus goes to the username field in both
            // cases, and the request is not sent.
            if (et1.getText() == null || et1.getText().toString() == null
                    || et1.getText().toString().length() == 0) {
                if (et2.getText() == null || et2.getText().toString() == null
                        || et2.getText().toString().length() == 0) {
                    showToast(getActivity(), "Please enter both username and password");
                    et1.requestFocus();
                } else {
                    showToast(getActivity(), "Please enter your username", Toast.LENGTH_SHORT);
                    et1.requestFocus();
                }
                return;
            }
            // Reached only with a non-empty username, so an empty password here gets its own
            // message.
            if (et2.getText() == null || et2.getText().toString() == null
                    || et2.getText().toString().length() == 0) {
                showToast(getActivity(), "Please enter your password", Toast.LENGTH_SHORT);
                et2.requestFocus();
                return;
            }
            // The keyboard is hidden before the request so it does not cover the progress dialog.
            dismissKeyboard(et2);
            doSignIn(et1.getText().toString(), et2.getText().toString());
        } else if (id == R.id.loginBtnRegister) {
            goToRegistry(getTab(), isRemoveOnLoginSuccesfull());
        } else if (id == R.id.loginBtnForgotPassword) {
            goToForgotPassword(getTab());
        } else if (id == R.id.sign_in_button) {
            // While bindAccount is set, the Google button acts as sign-out: it resets the drawable
            // and clears the flag without starting a new sign-in.
            if (bindAccount) {
                mGoogleSignInClient.signOut();
                signInButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_google_login));
                bindAccount = false;
            } else {
                // Marks the social path so doGetUserInfo will not try to link accounts after this
                // login.
                isNormalLogin = false;
                onSignInClicked();
            }
        }

    }

    // For google
    private void onSignInClicked() {
        // start the asynchronous sign in flow
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * getResult throws ApiException when sign-in failed. On success with a non-null account,
     * Google becomes the provider, the button shows the logout drawable, and the server login
     * starts.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            if (account != null) {
                isFacebookLogin = false;
                signInButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_google_logout));
                doSignInSocialAccount();
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            if (e.getStatusCode() == 10) {
                Log.e(tag, "Invalid google client id");
                ToastUtils.showToastLong(getActivity(), "Invalid google client id");
            }
            Log.w(tag, "handleSignInResult:failed getMessage=" + e.toString());
        }
    }

    // For facebook
    private void facebookSignInSettings(View view) {
        //setting up facebook

        mFacebook = FacebookAccountSignIn.newInstance(getActivity());
        // Connects the layout's Facebook button to the helper, with this fragment and the callback
        // below.
        LoginButton login_button = (LoginButton) view.findViewById(R.id.login_button);
        mFacebook.setFacebookButton(login_button, this, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult)  {
                // The flags are set before retrieveInfoAndLogin, so doSignInSocialAccount later
                // picks the Facebook parameters.
                isFacebookLogin = true;
                isNormalLogin = false;
                retrieveInfoAndLogin();
                mFacebook.getRawResponse();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // Errors are only logged; a cancel does nothing, so the form stays as it was.
                Log.w(tag, exception.toString());
            }
        });
    }

    /**
     * Registers a callback on the helper; the server login starts only when profile info arrives,
     * and a failure is silently ignored.
     */
    public void retrieveInfoAndLogin() {
        mFacebook.setCallbackFacebookInfo(new FacebookAccountSignIn.facebookInfo() {

            @Override
            public void success() {
                //Log signIn to our server
                doSignInSocialAccount();
            }

            @Override
            public void fail(String message) {
            }
        });
    }


    /**
     * Adds each of token, Facebook id and email that is non-null and returns null when none are
     * present. Example: token and id but no email give a two-element array.
     */
    private ApiParam[] getFacebookParams() {
        final List<ApiParam> list = new ArrayList<ApiParam>();

        if (mFacebook != null) {

            if (mFacebook.getUserAccessToken() != null)
                list.add(ApiParam.makeParam("facebook_access_token", mFacebook.getUserAccessToken()));

            if (mFacebook.getUserFacebookId() != null)
                list.add(ApiParam.makeParam("facebook_id", mFacebook.getUserFacebookId()));

            if (mFacebook.retrieveData("email") != null)
                list.add(ApiParam.makeParam("facebook_email", mFacebook.retrieveData("email")));
        }

        // An empty list is turned into null so callers only have to check for null.
        final ApiParam[] params = list.toArray(new ApiParam[list.size()]);

        if (params.length < 1) {
            return null;
        } else {
            return params;
        }
    }

    /**
     * Uses the last signed-in Google account and adds all three parameters even when a value is
     * null; returns null only when there is no client or no account.
     */
    private ApiParam[] getGoogleParams() {
        final List<ApiParam> list = new ArrayList<ApiParam>();
        if (mGoogleSignInClient != null) {
            final GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (lastSignedInAccount != null) {
                list.add(ApiParam.makeParam("google_access_token", lastSignedInAccount.getIdToken()));
                list.add(ApiParam.makeParam("google_email", lastSignedInAccount.getEmail()));
                list.add(ApiParam.makeParam("google_id", lastSignedInAccount.getId()));
            }
        }
        final ApiParam[] params = list.toArray(new ApiParam[list.size()]);
        if (params.length < 1) {
            return null;
        } else {
            return params;
        }
    }

    /**
     * LoginAction is built without credentials, so the provider parameters passed to execute carry
     * the login. The progress dialog is shared with afterLogin.
     */
    private void doSignInSocialAccount() {
        final WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setMessage("Loading");
        final ServiceTask task = new ServiceTask(getActivity(), null, new LoginAction(getActivity()));
        task.setCallback(new TaskCallback<Result>() {

            @Override
            public void fail(final Context context, Throwable e) {
                dialog.cancel();
                final String message = e.getMessage();
                String text, text2 = null;
                Log.i(tag, "Login response message: " + message);
                // The dialog text follows the provider: Facebook when a Facebook token exists,
                // otherwise Google when the client exists. text2 stays null in the last case.
                if (mFacebook.getUserAccessToken() != null) {
                    text = getString(R.string.choose_login_multiple_facebook);
                    text2 = getString(R.string.choose_login_no_account_facebook);
                } else if (mGoogleSignInClient != null) {
                    text = getString(R.string.choose_login_multiple_google);
                    text2 = getString(R.string.choose_login_no_account_google);
                } else {
                    text = null;
                }
                // A message containing "409" shows the choice dialog with the first text, and one
                // containing "403" uses the second. Example: "HTTP 403" leads to text2.
                if (message != null && message.contains("409")) {
                    chooseLoginDialog(text);

                } else if (message != null && message.contains("403")) {
                    chooseLoginDialog(text2);

                } else {
                    // Any other failure shows a toast, resets the Google button and signs out of
                    // Google, so the next tap starts a fresh Google sign-in.
                    showToast(context, "Error: can't log into Console or VCS account", Toast.LENGTH_SHORT);
                    // RESET Google Button if Login fail
                    signInButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_google_login));
                    mGoogleSignInClient.signOut();
                }
            }

            @Override
            public void success(final Context context, final Result result) {
                afterLogin(context, result, dialog);
            }
        });

        final ApiParam[] params;
        // isFacebookLogin was set just before by whichever provider callback started this login.
        if (isFacebookLogin) {
            params = getFacebookParams();
        } else {
            params = getGoogleParams();
        }

        // The dialog is shown before the parameter check, so the else branch must cancel it.
        dialog.show();

        // At least two parameters are required. Example: Facebook data with only an email gives
        // one parameter, so no request is sent and "Login error" is shown.
        if (params != null && params.length >= 2) {
            task.execute(params);
        } else {
            ToastUtils.showToastLong(getActivity(), "Login error");
            dialog.cancel();
        }

    }

    /**
     * Credentials go into LoginAction itself, so execute needs no parameters; failure messages are
     * matched by substring, and the first matching branch wins.
     */
    private void doSignIn(String username, String pass) {
        final WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setMessage("Loading");
        final ServiceTask task = new ServiceTask(getActivity(), null, new LoginAction(getActivity(), username, pass));
        task.setCallback(new TaskCallback<Result>() {

            @Override
            public void fail(final Context context, final Throwable e) {
                // Cancel is wrapped in try/catch so an exception from closing the dialog cannot
                // stop the failure handling below.
                try {
                    dialog.cancel();
                } catch (final Exception ex) {
                    Log.i(tag, ex.getMessage());
                }
                final String message = e.getMessage();

                // Matches the exact host string or any message containing "Unable to resolve
                // host", and sends the user to the no-internet screen.
                if ("Unable to resolve host \"api.service.example\": No address associated with hostname".equals(message)
                        || (message != null && message.contains("Unable to resolve host"))) {
                    //handle no internet case
                    Log.w(tag, "no internet");
                    goToNoInternet(getTab());
                } else if (message != null && message.contains("Connection") && message.contains("refused")) {
                    Log.w(tag, "no internet");
                    goToNoInternet(getTab());
                } else if (message != null && message.contains("bad client credentials")) {
                    //logout
                    showToast(context, "Your session has expired.  Please log in again.", Toast.LENGTH_SHORT);
                    doLogout();
                } else if (message != null && (message.contains("bad login or password") || (message.contains("length=1; index=5")))) {
                    showToast(context, "You have entered incorrect login credentials. Please check your entries and try again.", Toast.LENGTH_SHORT);
                } else {
                    showToast(context, "Error: " + message, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void success(final Context context, final Result result) {
                afterLogin(context, result, dialog);
            }
        });

        dialog.show();
        task.execute();
    }

    /**
     * The progress dialog is passed along the VCS, me and bind calls and is closed on the first
     * failure or in doGetUserInfo's success. If the token is missing, the dialog is closed and the
     * method returns before any of these calls.
     */
    private void afterLogin(final Context context, final Result result, final WaiterProgressDialog dialog) {
        // The cast expects LoginAction to return this response type; any other Result type would
        // throw ClassCastException here.
        com.pelleza.android.services.responses.LoginResult loginResult = (com.pelleza.android.services.responses.LoginResult) result;
        Log.i(tag, "Got the login response: " + loginResult.toString());

        if (loginResult.getAuthToken() == null) {
            showToast(context, "No auth token found", Toast.LENGTH_SHORT);
            dialog.cancel();
            return;
        }

        final String accessToken = loginResult.getAuthToken();

        Log.i(tag, "Saving access token to pref");
        // The token must be stored before the next calls, because doGetUserInfo and
        // bindUserWithSocialAccount read it back from preferences.
        SessionStore.savePreferenceValue(getActivity(), "accessToken",
                accessToken);

        // Clears the typed credentials. getView must still be non-null, so the fragment's view has
        // to exist when the login response arrives.
        EditText et1 = (EditText) getView().findViewById(R.id.editText1);
        EditText et2 = (EditText) getView().findViewById(R.id.editText2);
        et1.setText("");
        et2.setText("");

        // On VCS failure the dialog closes and onFail handles the error, so user info is never
        // fetched; user info is requested only from success.
        TaskCallback<Result> callback = new TaskCallback<Result>() {

            @Override
            public void fail(Context context, Throwable e) {
                // dismiss progress on fail
                try {
                    dialog.cancel();
                } catch (Exception ex) {
                    Log.i(tag, ex.getMessage());
                }
                onFail(context, e);
            }

            @Override
            public void success(Context context, Result result) {
                VcsInstanceResponse vcsResult = (VcsInstanceResponse) result;
                Log.i(tag, "Got the user response: " + vcsResult.toString());
                // vcs_enabled is true only for a non-empty result list; null or empty gives false.
                // In both cases the chain goes on to doGetUserInfo.
                if (vcsResult.results != null && vcsResult.results.size() > 0) {
                    SessionStore.setBoolPreferenceValue(getActivity(), "vcs_enabled", true);
                    getHomeActivity().setVcsInstances(vcsResult);
                } else {
                    SessionStore.setBoolPreferenceValue(getActivity(), "vcs_enabled", false);
                }
                doGetUserInfo(dialog);
            }
        };
        doGetVcs(callback, true, false);
    }

    /**
     * Reads the token saved by afterLogin and requests the current user; success closes the
     * progress dialog before storing the profile.
     */
    private void doGetUserInfo(final WaiterProgressDialog dialog) {

        String access_token = SessionStore.getPreferenceValue(getActivity(), "accessToken");
        final ServiceTask task = new ServiceTask(getActivity(), null, new MeAction(getActivity(), access_token));
        task.setCallback(new TaskCallback<Result>() {

            @Override
            public void fail(final Context context, Throwable e) {
                // dismiss progress on fail
                try {
                    dialog.cancel();
                } catch (Exception ex) {
                    Log.i(tag, ex.getMessage());
                }
                onFail(context, e);
            }

            @Override
            public void success(final Context context, Result result) {
                MeResult meResult = (MeResult) result;
                Log.i(tag, "Got the user response: " + meResult.toString());
                try {
                    dialog.cancel();
                } catch (Exception ex) {
                    Log.i(tag, ex.getMessage());
                }
                // Numeric ids are stored as strings; the rest of the profile goes into preferences
                // unchanged.
                SessionStore.savePreferenceValue(getActivity(), "userId",	String.valueOf(meResult.getUserId()));
                SessionStore.savePreferenceValue(getActivity(), "id",	String.valueOf(meResult.getId()));
                SessionStore.savePreferenceValue(getActivity(), "firstName",	meResult.getFirstName());
                SessionStore.savePreferenceValue(getActivity(), "lastName",	meResult.getLastName());
                SessionStore.savePreferenceValue(getActivity(), "username",	meResult.getUsername());
                SessionStore.savePreferenceValue(getActivity(), "email",	meResult.getEmail());
                SessionStore.savePreferenceValue(getActivity(), "userPhone",	meResult.getPhone());

                SessionStore.setIntPreferenceValue(getActivity(), "order_count_api",	meResult.getOrder_count());

                Log.i(tag, "The waiterbucks balance is " + meResult.getWaiterbucks_balance());

                // Both balances are narrowed to float for the float preference store.
                SessionStore.setFloatPreferenceValue(getActivity(), "waiterbucksBalance",
                        (float)meResult.getWaiterbucks_balance());
                SessionStore.setFloatPreferenceValue(getActivity(), "waiterpoints",
                        (float)meResult.getWaiterpoints_balance());

                // The two guest lists are read as parallel: index i pairs a cart id with its
                // restaurant id. Any exception, for example from a shorter restaurant list, is
                // caught and ends the copy, so later guest carts stay under guest.
                try {
                    List<Long> savedCarts = SessionStore.readList(context,
                            "savedCarts", "guest");
                    List<Long> savedCartsRestoIds = SessionStore.readList(context,
                            "savedCartsRestoIds", "guest");

                    //copy guest cart list to user cart list
                    for(int i=0; i<savedCarts.size(); i++) {
                        Long cartId = savedCarts.get(i);
                        Long restoId = savedCartsRestoIds.get(i);
                        // Each cart moves from the guest list to the list keyed by the user id,
                        // which the preference writes above have just saved.
                        SessionStore.removeSavedCart(getActivity(), cartId, "guest");
                        SessionStore.addSavedCart(getActivity(), cartId, restoId, AppUtils.getUserId(getActivity()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The FCM token is registered only after the session data has been stored.
                getHomeActivity().registerFCMToken();
                Log.d(tag, "the normal login is: " + isNormalLogin + " and will the social account bind with " + "service.example account?: " +
                        bindAccount);
                // Linking runs only for a password login after the user chose "existing account";
                // otherwise navigation follows the removeOnLogin rule.
                if (isNormalLogin && bindAccount) {
                    bindUserWithSocialAccount(dialog);
                } else if (isRemoveOnLoginSuccesfull()) {
                    getHomeActivity().onBackPressed();
                } else {
                    goToProfile();
                }
            }
        });
        task.execute();
    }

    // If the user chooses to bind his account with the social login account.
    private void bindUserWithSocialAccount(final WaiterProgressDialog dialog) {
        // Both values come from preferences written in afterLogin and doGetUserInfo, so this must
        // run after them.
        String accessToken = SessionStore.getPreferenceValue(getActivity(), "accessToken");
        String userId = SessionStore.getPreferenceValue(getActivity(), "userId");
        // Unlike the other tasks, this one receives the dialog directly, and both outcomes close
        // it.
        final ServiceTask task = new ServiceTask(getActivity(), dialog, new UpdateUserAction(getActivity(), accessToken, userId));
        task.setCallback(new TaskCallback<Result>() {

            @Override
            public void fail(Context context, Throwable e) {
                // Linking failure shows the error but still navigates like success, because the
                // login itself has already succeeded.
                dialog.cancel();
                Log.w(tag, e.getMessage());
                ToastUtils.showToastLong(context, e.getLocalizedMessage());
                if (isRemoveOnLoginSuccesfull()) {
                    getHomeActivity().onBackPressed();
                } else {
                    goToProfile();
                }
            }

            @Override
            public void success(Context context, Result result) {
                dialog.dismiss();
                // The confirmation appears only when the provider's id data is still present;
                // navigation happens either way.
                if (isFacebookLogin) {
                    if (mFacebook.getUserAccessToken() != null && mFacebook.getUserFacebookId() != null) {
                        showMessageDialog(context, "Linked Waiter Account", "Your waiter account was " +
                                "successfully linked with your Facebook Account!");
                    }
                } else {
                    final GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
                    if (lastSignedInAccount != null && lastSignedInAccount.getId() != null) {
                        showMessageDialog(context, "Linked Waiter Account", "Your waiter account was " +
                                "successfully linked with your Google Account!");
                    }
                }
                if (isRemoveOnLoginSuccesfull()) {
                    getHomeActivity().onBackPressed();
                } else {
                    goToProfile();
                }
            }
        });

        // param1 stays null when the provider data is missing; in that case no request is sent and
        // the method only navigates.
        ServiceParam param1 = null, param2 = null, param3 = null;
        if (isFacebookLogin) {
            if (mFacebook.getUserAccessToken() != null && mFacebook.getUserFacebookId() != null) {
                param1 = ApiParam.makeParam("facebook_id", mFacebook.getUserFacebookId());
                param2 = ApiParam.makeParam("facebook_access_token", mFacebook.getUserAccessToken());
                param3 = ApiParam.makeParam("facebook_email", mFacebook.retrieveData("email"));
            }
        } else {
            final GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (lastSignedInAccount != null && lastSignedInAccount.getId() != null) {
                param1 = ApiParam.makeParam("google_id", lastSignedInAccount.getId());
                param2 = ApiParam.makeParam("google_access_token", lastSignedInAccount.getIdToken());
                param3 = ApiParam.makeParam("google_email", lastSignedInAccount.getEmail());
            }
        }
        if (param1 != null) {
            task.execute(param1, param2, param3);
        } else {
            if (isRemoveOnLoginSuccesfull()) {
                getHomeActivity().onBackPressed();
            } else {
                goToProfile();
            }
        }
    }

    /**
     * Static, so the Google client assigned in onCreateView is shared by every LoginFragment
     * instance.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Set in onCreateView; the sign-in result, the failure handler and the dialog's cancel button
     * switch its drawable.
     */
    private ImageButton signInButton;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Offers three choices after a 409 or 403 social login failure. "Existing" only sets
     * bindAccount, so the user then signs in with a password and doGetUserInfo links the social
     * account.
     */
    private void chooseLoginDialog(String text) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.fgmt_alert_dialog_choose_login);
        dialog.setTitle("Log in");
        TextView tv = (TextView) dialog.findViewById(R.id.text_dialog);
        tv.setText(text);
        Button buttonExisting = (Button) dialog.findViewById(R.id.existing_account);
        buttonExisting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting this also makes the next Google button tap sign out instead of signing
                // in.
                bindAccount = true;
                dialog.dismiss();
            }
        });

        Button buttonNew = (Button) dialog.findViewById(R.id.new_account);
        buttonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens registration with the same tab and removeOnLogin flag this screen
                // received.
                goToRegistry(getTab(), isRemoveOnLoginSuccesfull());
                dialog.dismiss();
            }
        });

        Button buttonCancelDialog = (Button) dialog.findViewById(R.id.cancel);
        buttonCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel signs out of both providers and resets the Google button, so neither
                // stays half signed in.
                signInButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_google_login));
                mGoogleSignInClient.signOut();
                mFacebook.signOut();
                dialog.dismiss();
            }
        });
        // The dialog cannot be dismissed by tapping outside; the user must pick one of the three
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected String getAnalyticsName() {
        // Screen name reported to analytics by the base fragment.
        return "Login Screen";
    }
}
