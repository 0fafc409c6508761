package com.activenetwork.android.provider;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A search field that goes through four modes: Default (idle), Edit (the field has focus),
 * Searching (a query was submitted) and Results (the results are shown). The listener hears each
 * mode change, each submitted query, and the clear button (onCancel).
 */
public class SearchEventView extends SearchField {

    public enum Mode {
        Default, Edit, Searching, Results
    }

    public interface Listener {
        void onModeChanged(Mode mode);

        void onSearch(String query);

        void onCancel();
    }

    private final ImageView clearButton;
    private Listener listener;
    private Mode mode = Mode.Default;

    public SearchEventView(Context context) {
        this(context, null);
    }

    public SearchEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearButton = new ImageView(context);
        clearButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_clear_material);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(v -> closeSearch());
        addView(clearButton);
    }

    @Override
    protected void onEditing() {
        setMode(Mode.Edit);
    }

    @Override
    protected void onSearchAction() {
        submit();
    }

    @Override
    protected void onTextEdited(Editable text) {
        clearButton.setVisibility(text.length() > 0 ? VISIBLE : GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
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
