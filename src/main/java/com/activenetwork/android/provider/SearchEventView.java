package com.activenetwork.android.provider;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A search field that goes through four modes: Default (idle), Edit (the field has focus),
 * Searching (a query was submitted) and Results (the results are shown). The listener hears each
 * mode change, each submitted query, and the clear button (onCancel).
 */
public class SearchEventView extends LinearLayout {

    public enum Mode {
        Default, Edit, Searching, Results
    }

    public interface Listener {
        void onModeChanged(Mode mode);

        void onSearch(String query);

        void onCancel();
    }

    private final EditText editText;
    private final ImageView clearButton;
    private Listener listener;
    private Mode mode = Mode.Default;

    public SearchEventView(Context context) {
        this(context, null);
    }

    public SearchEventView(Context context, AttributeSet attrs) {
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
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        clearButton = new ImageView(context);
        clearButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_clear_material);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(v -> closeSearch());
        addView(clearButton);

        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setMode(Mode.Edit);
            }
        });
        editText.setOnClickListener(v -> setMode(Mode.Edit));
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                submit();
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
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(editText.getText());
    }

    /** Searches for the current text; an empty text searches for nothing. */
    public void submit() {
        String query = editText.getText().toString().trim();
        if (query.isEmpty()) {
            return;
        }
        hideKeyboard();
        editText.clearFocus();
        setMode(Mode.Searching);
        if (listener != null) {
            listener.onSearch(query);
        }
    }

    public Mode getSearchViewMode() {
        return mode;
    }

    public void setResultsMode() {
        setMode(Mode.Results);
    }

    public boolean isEditing() {
        return mode == Mode.Edit;
    }

    /** Leaves editing: the keyboard closes and the view is back to Default. */
    public void cancelEditing() {
        hideKeyboard();
        editText.clearFocus();
        setMode(Mode.Default);
    }

    /** Clears the text and goes back to Default; the listener hears onCancel. */
    public void closeSearch() {
        editText.setText("");
        cancelEditing();
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void setMode(Mode mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        if (listener != null) {
            listener.onModeChanged(mode);
        }
    }
}
