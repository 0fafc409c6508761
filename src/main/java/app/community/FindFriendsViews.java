/*
 * Wraps the find-friends layout and switches among three panels: the guide, the results list, and
 * a search indicator that shows a message with an optional spinner. The constructor binds every
 * view at once; the fragment later hands in the activity's action bar through setActionBar, and
 * the action bar methods do nothing until then. Query text is judged after trimming, with 3
 * characters as the threshold for a real search: below it the indicator asks for more characters,
 * and at or above it the spinner or the hint appears depending on the searching flag. The
 * viewEmpty view is looked up on each use rather than bound.
 */
package app.community;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;
import com.activenetwork.android.provider.SearchBox;

public class FindFriendsViews {
    private View connectButton;
    private View facebookButton;
    private View inviteEmailButton;
    private View inviteTextButton;
    private String moreCharsHint;
    private LinearLayout searchIndicator;
    private SearchBox searchBox;
    private String searchHint;
    private TransparentActionBar actionBar;
    private ScrollView guideView;
    private View resultsList;
    private RecyclerView userList;
    private View rootView;

    public FindFriendsViews(View parentView, String searchHint, String moreCharsHint) {
        this.rootView = parentView;
        this.moreCharsHint = moreCharsHint;
        this.searchHint = searchHint;
        bindViews();
    }

    private void bindViews() {
        this.searchBox = rootView.findViewById(R.id.searchbox);
        this.connectButton = rootView.findViewById(R.id.viewConnect);
        this.facebookButton = rootView.findViewById(R.id.viewFacebook);
        this.inviteTextButton = rootView.findViewById(R.id.viewInviteByText);
        this.inviteEmailButton = rootView.findViewById(R.id.viewInviteByEmail);
        this.guideView = rootView.findViewById(R.id.connect_friends_guide);
        this.resultsList = rootView.findViewById(R.id.friends_result_list);
        this.userList = rootView.findViewById(R.id.userListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.rootView.getContext());
        // A RecyclerView lays out no rows without a layout manager, so a vertical linear one is
        // set here.
        this.userList.setLayoutManager(linearLayoutManager);
        this.searchIndicator = rootView.findViewById(R.id.search_indicator);
    }

    private void hideResults() {
        // Used by showIndicatorMessage so that only the indicator stays visible.
        this.guideView.setVisibility(View.GONE);
        this.resultsList.setVisibility(View.GONE);
        this.searchIndicator.setVisibility(View.VISIBLE);
    }

    public View getGuideView() {
        return this.guideView;
    }

    public SearchBox getSearchBox() {
        return this.searchBox;
    }

    public RecyclerView getUserList() {
        return this.userList;
    }

    public View getConnectButton() {
        return this.connectButton;
    }

    public View getFacebookButton() {
        return this.facebookButton;
    }

    public View getInviteEmailButton() {
        return this.inviteEmailButton;
    }

    public View getInviteTextButton() {
        return this.inviteTextButton;
    }

    /**
     * Delegates to resetActionBar.
     */
    public void restoreActionBar() {
        resetActionBar();
    }

    public void resetActionBar() {
        if (this.actionBar != null) {
            // Puts back the find-friends title, restores the default look and removes the right
            // button, such as the Cancel action from showCancelAction.
            this.actionBar.setCenterText(R.string.connect_friends_label);
            this.actionBar.resetToDefault();
            this.actionBar.clearRightButton();
        }
    }

    public void applyQuery(String query) {
        // The query is written to the box first. Blank text, including text of only spaces,
        // returns to the guide; anything else shows the Cancel action and the results.
        searchBox.setQuery(query);
        if (TextUtils.isEmpty(query) || query.trim().length() == 0) {
            showGuide();
            restoreActionBar();
            return;
        }
        showCancelAction();
        showResults();
    }

    public void setActionBar(TransparentActionBar transparentActionBar) {
        this.actionBar = transparentActionBar;
    }

    public void showCancelAction() {
        if (this.actionBar != null) {
            // Cancel closes the search box when one is bound.
            this.actionBar.setRightText("Cancel", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FindFriendsViews.this.searchBox != null) {
                        FindFriendsViews.this.searchBox.closeSearch();
                    }
                }
            });
        }
    }

    public void showGuide() {
        guideView.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        searchIndicator.setVisibility(View.GONE);
        // Showing the guide also resets the action bar, which removes the Cancel action.
        resetActionBar();
    }

    public void showResults() {
        guideView.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);
        searchIndicator.setVisibility(View.GONE);
        String query = searchBox.getQuery();
        // Example: 'ab' or '  ab ' hides viewEmpty, while 'abc' shows it.
        if (TextUtils.isEmpty(query) || query.trim().length() < 3) {
            this.rootView.findViewById(R.id.viewEmpty).setVisibility(View.GONE);
        } else {
            this.rootView.findViewById(R.id.viewEmpty).setVisibility(View.VISIBLE);
        }
    }

    public void updateSearchState(boolean searching) {
        String query = searchBox.getQuery();
        // Example: an empty query shows the search hint, 'ab' asks for more characters, and 'abc'
        // shows the spinner while searching or the hint otherwise.
        if (TextUtils.isEmpty(query) || query.trim().length() == 0) {
            showIndicatorMessage(this.searchHint);
        }
        else if (!TextUtils.isEmpty(query) && query.trim().length() < 3) {
            showIndicatorMessage(moreCharsHint);
        }
        else if (!TextUtils.isEmpty(query) && query.trim().length() >= 3) {
            if (searching) {
                showLoading("");
            } else {
                showIndicatorMessage(this.searchHint);
            }
        }
    }

    public void showIndicatorMessage(String str) {
        hideResults();
        // The spinner is always hidden here, so a plain message never keeps a spinner left from an
        // earlier load; showLoading turns it back on afterwards.
        this.searchIndicator.findViewById(R.id.search_indicator_loading).setVisibility(View.GONE);
        ((TextView) this.searchIndicator.findViewById(R.id.search_indicator_description)).setText(str);
        this.rootView.findViewById(R.id.viewEmpty).setVisibility(View.GONE);
    }

    public void showLoading(String str) {
        showIndicatorMessage(str);
        // Must follow showIndicatorMessage, which hides the spinner.
        this.searchIndicator.findViewById(R.id.search_indicator_loading).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.viewEmpty).setVisibility(View.GONE);
    }
}
