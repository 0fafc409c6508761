package app.analytics;

// PARKED: not compiled until RunnerAndroidApplication is in the build; then move it to src/test/java.

import static org.junit.Assert.assertEquals;

import com.pelvivio.aps.runner.model.data.AppStaticContent;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fetched search texts are cached with their fetch time, which holds the next fetch off for a day. */
@RunWith(RobolectricTestRunner.class)
public class AppContentCacheTest {

    @Test
    public void savedContentLoadsBackWithItsFetchTime() {
        AppStaticContent content = new AppStaticContent();
        AppStaticContent.SearchContent search = new AppStaticContent.SearchContent();
        search.setGuidanceMsg("Find by name");
        search.setPlaceholderMsg("Ask them");
        content.setSearchContent(search);
        content.setLocalUpdateDate(new Date(1_700_000_000_000L));

        AppContentRepository.getInstance().saveContent(content);
        AppStaticContent loaded = AppContentRepository.getInstance().loadContent();

        assertEquals("Find by name", loaded.getSearchContent().getGuidanceMsg());
        assertEquals("Ask them", loaded.getSearchContent().getPlaceholderMsg());
        assertEquals(1_700_000_000_000L, loaded.getLocalUpdateDate().getTime());
    }
}
