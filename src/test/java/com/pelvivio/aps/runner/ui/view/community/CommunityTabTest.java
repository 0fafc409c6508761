package com.pelvivio.aps.runner.ui.view.community;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Community;

/** The Community tab from the start: the Articles feed lists the back end's posts. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTabTest {

    @Test
    public void signedInTheFeedsListTheBackEndsPosts() throws Exception {
        Community.signIn("runner");
        CommunityFragment tab = Community.host(new CommunityFragment());
        Community.await(() -> tab.getView() != null && Community.list(tab.getView()) != null
                && Community.count(Community.list(tab.getView())) > 0);
        RecyclerView list = Community.list(tab.getView());
        assertTrue(Community.count(list) >= 1);
    }
}
