/*
 * Button that ignores a request to become pressed while its parent view is already pressed, so
 * pressing a parent row does not also highlight this button.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class DontPressWithParentButton extends Button {

    public DontPressWithParentButton(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public DontPressWithParentButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed){
        // Only pressed=true is blocked; false still reaches super, so the button can always clear
        // its state.
        if (pressed && (getParent() instanceof View) && ((View)getParent()).isPressed()){
            return;
        }
        super.setPressed(pressed);
    }

}
