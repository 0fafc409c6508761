/*
 * Login screen that shows a layout chosen by the caller, starts the login flow inherited from its
 * base activity, and finishes with a result code for the caller.
 */
package com.pelvivio.consumer.passport.activity;

import android.os.Bundle;

import com.pelvivio.consumer.passport.Token;

import core.LayoutIds;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FullLoginActivity extends AbilityLoginActivity {

    public final static FullLoginActivityCompanion COMPANION = new FullLoginActivityCompanion(null);


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A missing "layout" extra reads as 0, which selects LayoutIds.defaultLogin; any non-zero
        // value is used as the layout resource.
        int layout = this.getIntent().getIntExtra("layout", 0);
        if (layout == 0) {
            layout = LayoutIds.defaultLogin;
        }

        this.setContentView(layout);
        Objects.toString(getIntent());
        this.launchOrFinish();
    }


    @Override
    public void onLoginCancelled() {

        setResult(1); // as canceled
        finish();
    }


    @Override
    public void onLoginSuccess(Token token) {

        // -1 is Activity.RESULT_OK. A null token yields 1, the same code onLoginCancelled sets, so
        // callers get one code for both outcomes.
        setResult(
                token == null ? 1 : -1
        );
        finish();
    }


    public static final class FullLoginActivityCompanion {

        public FullLoginActivityCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private FullLoginActivityCompanion() {

        }
    }
}
