/*
 * Checks SearchHistoryStore: after eleven queries only the last ten stay, oldest first; "Q5" after
 * "q5" is neither added nor moved, so the list still ends with q11; removing an absent query
 * changes nothing; and clear leaves no history.
 */
package app.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchHistoryStoreTest {

    @Test
    public void keepsTheLastTenAndDeletesOne() {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 11; i++) {
            SearchHistoryStore.remember(context, "q" + i);
        }
        SearchHistoryStore.remember(context, "Q5");
        assertArrayEquals(new String[]{"q2", "q3", "q4", "q5", "q6", "q7", "q8", "q9", "q10", "q11"},
                SearchHistoryStore.load(context));

        SearchHistoryStore.remove(context, "q4");
        SearchHistoryStore.remove(context, "absent");
        assertArrayEquals(new String[]{"q2", "q3", "q5", "q6", "q7", "q8", "q9", "q10", "q11"},
                SearchHistoryStore.load(context));

        SearchHistoryStore.clear(context);
        assertFalse(SearchHistoryStore.hasHistory(context));
    }
}
