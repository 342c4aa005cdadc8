/*
 * A vertical LinearLayout that gives each child a background drawable chosen by its position after
 * every layout pass. A single child gets the plain drawable; otherwise the first child gets the
 * top drawable, the last gets the bottom drawable and the rest get the middle drawable. Only the
 * XML constructor sets vertical orientation; the one-argument constructor keeps LinearLayout's
 * default, which is horizontal.
 */
package com.pelleza.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelleza.android.R;

public class MenuButtonsPanel extends LinearLayout{

    public MenuButtonsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public MenuButtonsPanel(Context context) {
        super(context);
    }

    private void init() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            checkMenuButton(view, i, count);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // Backgrounds are reassigned after the children are positioned, so children that are added
        // or removed are restyled on the next layout.
        super.onLayout(changed, left, top, right, bottom);
        init();
    }

    /**
     * State 0 means a sole child, 1 top, 2 bottom and 3 middle. For example, count 4 gives top,
     * middle, middle, bottom, and count 2 gives top and bottom.
     */
    private void checkMenuButton(View view, int i, int count) {
        if (count == 0)
            return;
        int state = 3;
        if (count == 1)
            state = 0;
        else if (count == 2) {
            state = i == 0 ? 1 : 2;
        } else {
            if (i == 0)
                state = 1;
            if (i == count - 1)
                state = 2;
        }
        switch (state) {
            case 0:
                view.setBackgroundResource(R.drawable.btn_menu);
                break;
            case 1:
                view.setBackgroundResource(R.drawable.btn_menu_top);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.btn_menu_bottom);
                break;
            default:
                view.setBackgroundResource(R.drawable.btn_menu_middle);
                break;
        }
    }
}
