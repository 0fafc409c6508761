/*
 * List preference whose entries and stored values are both the names returned by
 * DataImportExportHelper.getAvailableZips for this context, read once at construction.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.pelvivio.aps.runner.model.data.plan.DataImportExportHelper;

public class ImportZipPreference extends ListPreference {
    public ImportZipPreference(Context context) {
        this(context, null);
    }

    public ImportZipPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadEntries();
    }

    private void loadEntries() {
        String[] entries = DataImportExportHelper.getAvailableZips(getContext());
        // A null result becomes an empty array, so the preference shows no choices.
        if (entries == null) {
            entries = new String[0];
        }
        setEntries(entries);
        setEntryValues(entries);
    }


}
