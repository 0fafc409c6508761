/*
 * A plain AppCompatEditText subclass that only passes the two attribute-set constructors through,
 * so layouts can use it as a separate profile input type.
 */
package com.pelvivio.aps.runner.ui.view.account.profile;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class ProfileInputView extends AppCompatEditText {
    public ProfileInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
