/*
 * Shows a change-password screen with fields for the current and new password. When the action
 * bar's right button, labelled Save, is clicked, both fields are validated and, if both pass, the
 * two values are sent through a ServiceTask running UpdateUserAction, built from the access token
 * and user id kept in SessionStore. If the device holds a social sign-in, its id, token and email
 * go along with the request. On success the user sees a confirmation toast and the screen is
 * closed with a back press; on failure the error message is shown in a toast.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.ServiceTask;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.FacebookAccountSignIn;
import com.pelleza.android.model.GoogleAccountSignIn;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.UpdateUserAction;
import com.pelleza.android.services.responses.MeResult;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

public class ChangePasswordFragment extends BaseFragment implements OnClickListener {

    private String tag = getClass().getSimpleName();
    /**
     * Assigned in onCreateView and read by onClick when the Save button is pressed.
     */
    private EditText oldPassEt, passwordEt, passwordConfEt;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fgmt_change_pass, container, false);
        oldPassEt = (EditText) root.findViewById(R.id.forgotPassOldPassword);
        passwordEt = (EditText) root.findViewById(R.id.registerPassword);

        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_right_btn:
                dismissKeyboard(v);
                // Both validateField calls run before the combined check, so the second field is
                // still validated when the first one fails.
                boolean isValidOldPass = validateField(oldPassEt, "Please insert your current password");
                String oldPass = oldPassEt.getText().toString();

                boolean isValidPass = validateField(passwordEt, "Please insert your new password");
                String newPass = passwordEt.getText().toString();

                // A request is sent only when both fields pass; otherwise nothing is sent and the
                // screen stays open.
                if (isValidOldPass && isValidPass) {
                    doUpateName(oldPass, newPass);
                }

                break;

            default:
                // Any other view id is left to BaseFragment's click handler.
                super.onClick(v);
                break;
        }
    }

    //Setups
    @Override
    protected String getActionBarTitle() {
        return "Change Password";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected String getActionBarRightBtnText() {
        return "Save";
    }

    /**
     * Builds and runs the password update request. The current and new passwords become named
     * parameters, while the access token and user id read from SessionStore are given to
     * UpdateUserAction to pick the user. The dialog is handed to ServiceTask with the message
     * Loading.
     */
    private void doUpateName(final String oldPass, final String newPass) {
        ApiParam param1 = ApiParam.makeParam(ApiParam.Key.currentPassword, oldPass);
        ApiParam param2 = ApiParam.makeParam(ApiParam.Key.password, newPass);
        WaiterProgressDialog dialog = new WaiterProgressDialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setMessage("Loading");
        final String accessToken = SessionStore.getPreferenceValue(getActivity(), "accessToken");
        final String userId = SessionStore.getPreferenceValue(getActivity(), "userId");
        ServiceTask mTask = new ServiceTask(getActivity(), dialog, new UpdateUserAction(getActivity(), accessToken, userId));
        mTask.setCallback(new TaskCallback<Result>() {
            @Override
            public void fail(Context context, Throwable error) {
                showToast(context, "Error: " + error.getMessage(), 0);
            }

            @Override
            public void success(Context context, Result data) {
                MeResult result = (MeResult) data;
                showToast(context, "Your password was succesfully changed");
                // A back press closes this screen once the change has succeeded.
                getHomeActivity().onBackPressed();
            }
        });

        // Social sign-in data is optional. The Facebook helper is checked first and wins when it
        // has an access token, an id and a stored email. Otherwise the last signed-in Google
        // account, if there is one, supplies the id, ID token and email. The variables keep their
        // Fb names in both cases.
        FacebookAccountSignIn signInHelper = FacebookAccountSignIn.newInstance(getActivity());
        GoogleAccountSignIn googleSignIn = GoogleAccountSignIn.newInstance(getActivity());
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(getActivity());
        ApiParam userIdParamFb = null;
        ApiParam userTokenParamFb = null;
        ApiParam userEmailParamFb = null;

        if (signInHelper.getUserAccessToken() != null && signInHelper.getUserFacebookId() != null && signInHelper.retrieveData("email") != null) {
            userIdParamFb = ApiParam.makeParam("facebook_id", signInHelper.getUserFacebookId());
            userTokenParamFb = ApiParam.makeParam("facebook_access_token", signInHelper.getUserAccessToken());
            userEmailParamFb = ApiParam.makeParam("facebook_email", signInHelper.retrieveData("email"));
        } else if (googleSignIn != null && acct != null) {
            userIdParamFb = ApiParam.makeParam("google_id", acct.getId());
            userTokenParamFb = ApiParam.makeParam("google_access_token", acct.getIdToken());
            userEmailParamFb = ApiParam.makeParam("google_email", acct.getEmail());
        }

        // The three extra parameters are sent only when all three were built; otherwise the
        // request carries just the two passwords. For example, with no Facebook token and no
        // Google account, mTask.execute gets only param1 and param2.
        if (userIdParamFb != null && userTokenParamFb != null && userEmailParamFb != null)
            mTask.execute(param1, param2, userIdParamFb, userTokenParamFb, userEmailParamFb);
        else mTask.execute(param1, param2);
    }

}
