/*
 * Shows a user's badge collection, fading in a fixed header as the page scrolls. onCreate reads
 * the user id, name and an optional ready-made badge package from the intent. If a package was
 * passed it is bound at once; otherwise loadBadges fetches one on the IO scheduler and delivers it
 * on the main thread. bindBadgePackage then picks which empty view to show, writes the earned and
 * total counts, and rebuilds one group view per badge group. A failed load binds the manager's
 * default package instead, and a user id of 0 stands for the signed-in user throughout.
 */
package com.pelvivio.aps.runner.ui.view.badge;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.badge.BadgeRepositoryProxy;

import events.BadgeUpdateEvent;

import app.utils.DensityUtils;

import com.pelvivio.aps.runner.ui.view.community.AbsFixedHeaderActivity;
import com.pelvivio.aps.runner.ui.widget.badge.BadgeGroupView;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.dataset.badge.BadgeGroup;
import com.pelvivio.runner.dataset.badge.BadgeManager;
import com.pelvivio.runner.dataset.badge.BadgePackage;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Locale;
import java.util.Objects;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class UserBadgesActivity extends AbsFixedHeaderActivity {
    private View mineNoBadgesView;
    private View noBadgesView;
    private TextView earnedCountText;
    private TextView totalCountText;
    private LinearLayout badgeGroupsLayout;
    private View progressBar;
    private View badgeCountLayout;
    private NestedScrollView scrollView;
    /**
     * Scroll distance in pixels over which the header goes from transparent to fully opaque; set
     * in onCreate.
     */
    private int scrollRange = 0;
    private long userId;
    private String userName;
    /**
     * Last clamped offset applied, so the header alpha is only set again when the clamped offset
     * actually changes.
     */
    private int lastHeaderOffset = 0;
    private boolean pendingLoad;
    /**
     * Most recently bound package; when it arrives through the intent, no load runs at all.
     */
    private BadgePackage badgePackage;
    private BadgeRepositoryProxy badgeService;
    /**
     * Current load subscription, disposed before a new load and in onDestroy so a late result
     * cannot reach bindBadgePackage.
     */
    private Disposable badgeSubscription;

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void reloadData() {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_sub_badges;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: a 200px header and a 24px status bar give scrollRange 176, so the header is
        // opaque after 176px of scroll.
        scrollRange = getResources().getDimensionPixelSize(R.dimen.badges_header_height) - getStatusBarHeight();
        // A missing extra yields 0, which the title, the data source and the empty-state choice
        // all treat as the signed-in user.
        userId = getIntent().getLongExtra("userId", 0);
        userName = getIntent().getStringExtra("userName");
        badgePackage = getIntent().getParcelableExtra("userBadgePackage");
        initToolbar();

        mineNoBadgesView = findViewById(R.id.view_mine_no_badges);
        noBadgesView = findViewById(R.id.view_no_badges);
        earnedCountText = findViewById(R.id.text_view_badge_count_earned);
        totalCountText = findViewById(R.id.text_view_badge_count_total);
        badgeGroupsLayout = findViewById(R.id.layout_badge_groups);
        progressBar = findViewById(R.id.progress_bar);
        noBadgesView.setVisibility(View.GONE);
        mineNoBadgesView.setVisibility(View.GONE);
        badgeCountLayout = findViewById(R.id.layout_badge_count);

        // Must run after noBadgesView is found above, since it writes that view's layout height.
        adjustHeaderHeight();

        scrollView = findViewById(R.id.nested_scroll_view);
        scrollView.setOnScrollChangeListener(
                (NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
                });
        pendingLoad = false;
        // Passing false sends the signed-in user through the isBadgeEnabled check in loadBadges,
        // resetting the repository if badges are not enabled.
        if (badgePackage == null) {
            loadBadges(false);
        } else {
            bindBadgePackage(badgePackage);
        }
    }

    private void initToolbar() {
        setTitleRes(userId == 0 ? R.string.badge_label_my_badges : R.string.badge_label_badges);
        setBackIcon(R.drawable.ic_back_white, this::onBackClick);
        setHeaderAlpha(0f);
    }

    private BadgeGroupView createGroupView(BadgeGroup group) {
        BadgeGroupView view = new BadgeGroupView(this);
        view.setBadgeGroup(group);
        view.setUsername(userName);
        return view;
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onPackageLoaded(BadgePackage badgePackage) {
        Objects.toString(badgePackage);
        bindBadgePackage(badgePackage);
    }

    private void onLoadError(Throwable e) {
        bindBadgePackage(BadgeManager.getInstance().getDefaultPackage());
    }

    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the count row's space, so the layout does not jump when
        // loading ends.
        badgeCountLayout.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    private void onScrollChanged(NestedScrollView view, int x, int y, int oldX, int oldY) {
        updateHeaderAlpha(y);
    }

    /**
     * The signed-in user's badges are read from the local store, after reset() when badges are
     * not set up yet; another user's come from the server.
     */
    private void loadBadges(boolean local) {
        setLoading(true);
        // Created lazily on the first load and reused for later loads.
        if (badgeService == null) {
            badgeService = new BadgeRepositoryProxy();
        }
        Observable observable;
        if (userId == 0) {
            if (local) {
                observable = badgeService.getDefaultBadge();
            } else if (badgeService.isBadgeEnabled()) {
                observable = badgeService.getDefaultBadge();
            } else {
                badgeService.reset();
                observable = badgeService.getDefaultBadge();
            }
        } else {
            observable = badgeService.getBadgeById(userId);
        }
        // Disposes any earlier request so only the newest result can reach onPackageLoaded.
        if (badgeSubscription != null) {
            badgeSubscription.dispose();
            badgeSubscription = null;
        }
        badgeSubscription = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                item -> onPackageLoaded((BadgePackage) item),
                error -> onLoadError((Throwable) error));
    }

    private void updateHeaderAlpha(int offset) {
        // Example: scrollRange 176 and offset 88 give alpha 0.5; offset 300 is clamped to 176,
        // giving alpha 1; scrollRange 0 forces alpha 1.
        int offsetY = offset > scrollRange ? scrollRange : offset;
        if (lastHeaderOffset != offsetY) {
            setHeaderAlpha(scrollRange == 0 ? 1f : (float) offsetY / scrollRange);
            lastHeaderOffset = offsetY;
        }
    }

    private void adjustHeaderHeight() {
        // Sizes the empty view to fill the screen below the header and mask, e.g. 1920 - 120 - 500
        // = 1300px.
        int height = DensityUtils.getScreenHeight()
            - getResources().getDimensionPixelSize(R.dimen.badges_header_mask_height)
            - getResources().getDimensionPixelSize(R.dimen.badges_header_height);
        noBadgesView.getLayoutParams().height = height;
    }

    /**
     * The signed-in user with no earned badges gets the "mine" empty view and still sees the
     * groups; another user with none gets only the plain empty view; anyone with badges sees the
     * groups.
     */
    private void bindBadgePackage(BadgePackage badgePackage) {
        this.badgePackage = badgePackage;
        boolean hasBadges = badgePackage.getEarnedCount() > 0;
        boolean self = userId == 0;
        boolean showMineEmpty = self && !hasBadges;

        mineNoBadgesView.setVisibility(showMineEmpty ? View.VISIBLE : View.GONE);
        noBadgesView.setVisibility(!hasBadges && !self ? View.VISIBLE : View.GONE);
        badgeGroupsLayout.setVisibility(hasBadges || self ? View.VISIBLE : View.GONE);

        earnedCountText.setText(String.valueOf(badgePackage.getEarnedCount()));
        totalCountText.setText(String.format(Locale.US, "/%d", badgePackage.getTotalCount()));

        // Cleared on every bind so a second bind replaces the group views instead of appending to
        // them.
        badgeGroupsLayout.removeAllViews();
        if (hasBadges || self) {
            for (BadgeGroup group : badgePackage.getBadgeGroups()) {
                BadgeGroupView groupView = createGroupView(group);
                badgeGroupsLayout.addView(groupView);
            }
        }
        // Ends the loading state started by loadBadges, hiding the progress bar and showing the
        // counts.
        setLoading(false);
    }

    public void onEvent(BadgeUpdateEvent event) {
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy so no result is delivered while the activity is being
        // torn down.
        if (badgeSubscription != null) {
            badgeSubscription.dispose();
            badgeSubscription = null;
        }
        super.onDestroy();
    }
}
