/*
 * Lays out a horizontal row of a search icon and a single-line EditText that fills the remaining
 * width. It turns the field's events into three abstract hooks for subclasses: onEditing on focus
 * gain or click, onSearchAction on the keyboard's search action or an Enter key, and onTextEdited
 * after each text change. Subclasses read and write the text through the protected editText.
 */
package com.activenetwork.android.provider;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The search icon and a one-line field (SearchBox, SearchEventView): touching the field starts editing,
 * the keyboard's search action (or Enter) searches, and each change of the text is handed on.
 */
abstract class SearchField extends LinearLayout {

    protected final EditText editText;

    SearchField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        ImageView icon = new ImageView(context);
        icon.setImageResource(androidx.appcompat.R.drawable.abc_ic_search_api_material);
        addView(icon);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setBackground(null);
        // A width of 0 with weight 1 lets the field take all the space left over after the
        // unweighted views, such as the icon and any view a subclass adds.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        // Both focus gain and click call onEditing: tapping a field that already has focus brings
        // no focus change, so the click listener covers that case.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                onEditing();
            }
        });
        editText.setOnClickListener(v -> onEditing());
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // The event is null when the action comes from the soft keyboard's button, so it is
            // checked before its key code is read. Returning true marks the action as handled.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                onSearchAction();
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onTextEdited(s);
            }
        });
    }

    /** The field was touched or took the focus. */
    protected abstract void onEditing();

    /** The keyboard's search action or Enter. */
    protected abstract void onSearchAction();

    protected abstract void onTextEdited(Editable text);

    public EditText getEditText() {
        return editText;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
