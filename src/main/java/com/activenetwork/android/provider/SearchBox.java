/*
 * Turns the SearchField hooks into SearchListener events and tracks a single flag, closed. The
 * first edit after a close clears the flag and reports onSearchOpened once; closeSearch sets the
 * flag again. Every listener call is skipped while no listener is set.
 */
package com.activenetwork.android.provider;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

/**
 * A search box that is closed until its field is touched (onSearchOpened). Each text change is
 * reported (onQueryChanged), the keyboard's search action searches (onSearch), and closing clears
 * the query (onSearchCleared).
 */
public class SearchBox extends SearchField {

    public interface SearchListener {
        void onSearch(String query);

        void onQueryChanged(String query);

        void onSearchCleared();

        void onSearchOpened();
    }

    private SearchListener searchListener;
    private boolean closed = true;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onEditing() {
        open();
    }

    @Override
    protected void onSearchAction() {
        hideKeyboard();
        if (searchListener != null) {
            searchListener.onSearch(getQuery());
        }
    }

    @Override
    protected void onTextEdited(Editable text) {
        if (searchListener != null) {
            searchListener.onQueryChanged(text.toString());
        }
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public String getQuery() {
        return editText.getText().toString();
    }

    public void setQuery(String query) {
        // The text is written only when it differs, so an unchanged query causes no extra
        // onQueryChanged and the cursor stays where it is. When the text is written, the cursor
        // moves to the end.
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
        // Clearing the text goes through the field's TextWatcher, so the listener hears
        // onQueryChanged before onSearchCleared.
        editText.setText("");
        hideKeyboard();
        // Dropping the focus means the next touch gains focus again, which reaches open() through
        // onEditing.
        editText.clearFocus();
        closed = true;
        if (searchListener != null) {
            searchListener.onSearchCleared();
        }
    }

    private void open() {
        // Repeated touches or focus changes while the box is open report onSearchOpened only once.
        if (closed) {
            closed = false;
            if (searchListener != null) {
                searchListener.onSearchOpened();
            }
        }
    }
}
