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
 * A search box that is closed until its field is touched (onSearchOpened). Each text change is
 * reported (onQueryChanged), the keyboard's search action searches (onSearch), and closing clears
 * the query (onSearchCleared).
 */
public class SearchBox extends LinearLayout {

    public interface SearchListener {
        void onSearch(String query);

        void onQueryChanged(String query);

        void onSearchCleared();

        void onSearchOpened();
    }

    private final EditText editText;
    private SearchListener searchListener;
    private boolean closed = true;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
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

        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                open();
            }
        });
        editText.setOnClickListener(v -> open());
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideKeyboard();
                if (searchListener != null) {
                    searchListener.onSearch(getQuery());
                }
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
                if (searchListener != null) {
                    searchListener.onQueryChanged(s.toString());
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public String getQuery() {
        return editText.getText().toString();
    }

    public void setQuery(String query) {
        if (!getQuery().equals(query)) {
            editText.setText(query);
            editText.setSelection(editText.length());
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** Clears the query, closes the keyboard and the box. */
    public void closeSearch() {
        editText.setText("");
        hideKeyboard();
        editText.clearFocus();
        closed = true;
        if (searchListener != null) {
            searchListener.onSearchCleared();
        }
    }

    private void open() {
        if (closed) {
            closed = false;
            if (searchListener != null) {
                searchListener.onSearchOpened();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
