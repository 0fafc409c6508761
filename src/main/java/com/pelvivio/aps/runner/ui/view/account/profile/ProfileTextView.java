/*
 * A plain AppCompatTextView subclass that only passes the two attribute-set constructors through,
 * giving profile layouts a distinct text view type.
 */
package com.pelvivio.aps.runner.ui.view.account.profile;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ProfileTextView extends AppCompatTextView {
    public ProfileTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
