/*
 * A non-cancelable AlertDialog without a title bar that shows a custom layout with a rotating
 * spinner, an icon and a title. The layout is inflated and its views are looked up in the
 * constructor, so setTitle and setDialogIcon work before the dialog is shown. onCreate installs
 * that layout as the content, and each show() restarts the spinner animation.
 */
package com.pelleza.android.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.android.R;

public class WaiterProgressDialog extends AlertDialog {

    public static final String TAG = "ProgressDialog";

    private LayoutInflater mInflater;
    private View layout;
    private TextView mTitle;
    private TextView mMsg;
    private ImageView mIcon;
    private ImageView spinner;
    private Context context;

    public WaiterProgressDialog(Context context, int theme) {
        super(context, theme);
        super.setCancelable(false);
        // The window feature must be requested before content is set, which here happens in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i(TAG, "Creating progress dialog");
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it becomes attached only when onCreate calls setContentView.
        layout = mInflater.inflate(R.layout.dialog_custom_progress,
                null);
        spinner = (ImageView) layout.findViewById(R.id.dialogProgress);
        mIcon = (ImageView) layout.findViewById(R.id.dialogIcon);
        mTitle = (TextView) layout.findViewById(R.id.dialogTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
    }

    public void show() {
        super.show();
        // The rotate animation is loaded again and started on every show.
        spinner.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
    }

    /**
     * Set the Icon for this dialog
     */
    public void setDialogIcon(int resourceId) {
        // Makes the icon visible; nothing in this class hides it again.
        mIcon.setImageDrawable(context.getResources().getDrawable(
                resourceId));
        mIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Writes into the layout's title view instead of the window title, which FEATURE_NO_TITLE
     * removes.
     */
    @Override
    public void setTitle(CharSequence text) {
        mTitle.setText(text);
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string through the stored context and delegates to the CharSequence
        // overload.
        setTitle(context.getString(resId));
    }

    /**
     * mMsg is not looked up from the layout, so this returns null until setMsg is called.
     */
    public TextView getMsg() {
        return mMsg;
    }

    public void setMsg(TextView mMsg) {
        this.mMsg = mMsg;
    }

}
