/*
 * Shows a tip editor for a cart, where the user picks a fixed amount, a percentage or no tip, and
 * sends the choice to the server. The fragment is built with a cart in its arguments. onCreateView
 * binds the two amount fields and three radio buttons and registers this fragment as their
 * checked-change listener. onActivityCreated then selects a mode from the cart's current values.
 * onCheckedChanged keeps one mode checked and enables only its field. A tap on the action bar's
 * right button writes the chosen mode into the cart through getCart(), and doUpdateCart then posts
 * it.
 */
package com.pelleza.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alteria.restapi.core.Result;
import com.alteria.restapi.core.TaskCallback;
import com.pelleza.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.model.Cart;
import com.pelleza.android.services.responses.CreateCartResult;

public class GratuityFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Log tag taken from the runtime class's simple name, so a subclass logs under its own name.
     */
    private String tag = getClass().getSimpleName();

    private EditText gratuityFixedTip;
    private EditText gratuityPercentageTip;
    private RadioButton rbFixedTip;
    private RadioButton rbPercentageTip;
    private RadioButton rbNoTip;

    /**
     * The cart is stored with putSerializable under "cart", so Cart must be Serializable for the
     * arguments bundle to hold it.
     */
    public static GratuityFragment newInstance(Cart cart) {
        Bundle args = new Bundle();
        args.putSerializable("cart", cart);
        GratuityFragment frag = new GratuityFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_gratuity, container, false);


        gratuityFixedTip = (EditText) view.findViewById(R.id.gratuityFixedTip);
        gratuityPercentageTip = (EditText) view.findViewById(R.id.gratuityPercentageTip);
        rbFixedTip = (RadioButton) view.findViewById(R.id.gratuityFixedTipRb);
        // The listener only fires on later check changes, and by then every radio field below has
        // been assigned, so onCheckedChanged never sees a null button.
        rbFixedTip.setOnCheckedChangeListener(this);
        rbPercentageTip = (RadioButton) view.findViewById(R.id.gratuityPercentageTipRb);
        rbPercentageTip.setOnCheckedChangeListener(this);
        rbNoTip = (RadioButton) view.findViewById(R.id.grauityNoTipSet);
        rbNoTip.setOnCheckedChangeListener(this);

        return view;
    }

    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        int id = view.getId();
        if (id == R.id.gratuityFixedTipRb) {
            if (checked) {
                rbNoTip.setChecked(false);
                rbPercentageTip.setChecked(false);
            }
        } else if (id == R.id.gratuityPercentageTipRb) {
            if (checked) {
                rbNoTip.setChecked(false);
                rbFixedTip.setChecked(false);
            }
        } else if (id == R.id.grauityNoTipSet) {
            if (checked) {
                rbPercentageTip.setChecked(false);
                rbFixedTip.setChecked(false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        // The cart's tip is compared with its fixed_tip to decide whether a stored fixed amount
        // still matches the tip. For example, tip 5.00 and fixed_tip 5.25 give diff 0.25 and show
        // fixed mode, while tip 7.00 and fixed_tip 5.00 give diff 2.00 and fall through to the
        // percentage check.
        double diff = Math.abs(getCart().tip - getCart().fixed_tip);
        // a non-zero fixed_tip within 0.50 of the tip is shown as a fixed tip
        if (getCart().fixed_tip != 0.0 && diff < 0.50) {
            this.gratuityFixedTip.setText(String.valueOf(getCart().fixed_tip));
            this.gratuityFixedTip.setEnabled(true);
            // Checking the button triggers onCheckedChanged, because the listener was registered
            // in onCreateView, which ran earlier. That call unchecks the other buttons and
            // disables the percentage field. When neither branch matches, no button is checked,
            // and saving then takes the no-tip path.
            rbFixedTip.setChecked(true);
        } else if (getCart().percentage_tip != 0.0) {
            this.gratuityPercentageTip.setText(String.valueOf(getCart().percentage_tip));
            this.gratuityPercentageTip.setEnabled(true);
            rbPercentageTip.setChecked(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected String getActionBarTitle() {
        return "Gratuity";
    }

    @Override
    protected String getActionBarRightBtnText() {
        return "Save";
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the action bar's right button saves; any other click goes to the base class.
        if (v.getId() == R.id.actionbar_right_btn) {
            dismissKeyboard(v);
            // The modes are tested in a fixed order: fixed, then percentage, then everything else.
            // The last branch covers both an explicit "no tip" and no selection at all.
            if (rbFixedTip.isChecked()) {
                try {
                    String str = gratuityFixedTip.getText().toString();
                    if (str == null || str.length() == 0) {
                        showMessageDialog(getActivity(), "Message", "You must enter an amount");
                        return;
                    }
                    // If parsing throws, the same message is shown and nothing is sent.
                    Double amount = Double.parseDouble(str);
                    Log.i(tag, "Setting fixed tip in cart to: " + amount.toString());
                    getCart().fixed_tip = amount;
                    // Zeroing the percentage keeps a single tip mode in the cart, so a fixed tip
                    // of 3.0 leaves percentage_tip at 0.0.
                    getCart().percentage_tip = 0.0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showMessageDialog(getActivity(), "Message", "You must enter an amount");
                    return;
                }
            } else if (rbPercentageTip.isChecked()) {
                try {
                    String str = gratuityPercentageTip.getText().toString();
                    if (str == null || str.length() == 0) {
                        showMessageDialog(getActivity(), "Message", "You must enter an amount");
                        return;
                    }
                    // A value such as "15" parses to 15.0. Text that is not a number throws and
                    // lands in the catch below, which shows the prompt and returns before the cart
                    // is changed.
                    Double amount = Double.parseDouble(str);
                    getCart().fixed_tip = 0.0;
                    getCart().percentage_tip = amount;
                    Log.i(tag, "Setting percentage tip in cart to: " + amount.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showMessageDialog(getActivity(), "Message", "You must enter an amount");
                    return;
                }
            } else {
                // With no tip chosen, both tip values are cleared before the update is sent.
                getCart().fixed_tip = 0.0;
                getCart().percentage_tip = 0.0;
            }
            // Reached for every mode unless an empty or unreadable field returned early.
            doUpdateCart();
        } else
            super.onClick(v);
    }

    /**
     * Posts the cart, already changed in memory by onClick, through the base class's updateCart.
     * On success the fragment logs and closes itself through the home activity's back handling. On
     * failure the error goes to the shared onFail handler, and the cart keeps its new values
     * locally.
     */
    private void doUpdateCart() {
        TaskCallback<Result> callback = new TaskCallback<Result>() {

            @Override
            public void success(Context c, Result data) {
                Log.i(tag, "cart updated");
                CreateCartResult res = (CreateCartResult) data;
                getHomeActivity().onBackPressed();
            }

            @Override
            public void fail(Context c, Throwable t) {
                onFail(c, t);
            }

        };
        updateCart(getCart(), callback);
    }

    /**
     * Only a button becoming checked does anything here. The setChecked(false) calls inside
     * re-enter this method with isChecked false and are ignored, so the calls do not cascade. For
     * example, checking the fixed button unchecks the no-tip button, and that nested call returns
     * at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.gratuityFixedTipRb) {
            if (isChecked) {
                gratuityFixedTip.setEnabled(true);
                rbNoTip.setChecked(false);
                rbPercentageTip.setChecked(false);
                gratuityPercentageTip.setEnabled(false);
            }
        } else if (id == R.id.gratuityPercentageTipRb) {
            if (isChecked) {
                gratuityPercentageTip.setEnabled(true);
                gratuityFixedTip.setEnabled(false);
                rbNoTip.setChecked(false);
                rbFixedTip.setChecked(false);
            }
        } else if (id == R.id.grauityNoTipSet) {
            if (isChecked) {
                rbPercentageTip.setChecked(false);
                rbFixedTip.setChecked(false);
                gratuityPercentageTip.setEnabled(false);
                gratuityFixedTip.setEnabled(false);
            }
        }
    }
}
