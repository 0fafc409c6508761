/*
 * Shows a swipeable pager of three statistics pages with a row of dot indicators beneath it. Once
 * the view exists, the pager gets an adapter that builds each page by index through the statistics
 * page factory. This fragment registers itself as the page-change listener, so each page selection
 * repaints the dots. The dots array is shared state: createDots must run before any highlightDot
 * call, and onViewCreated calls them in that order. Child pages can reach the parent's
 * WorkoutHistoryPresenter through getParentDataSource.
 */
package app.workout.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.presenter.WorkoutHistoryPresenter;

import com.pelvivio.aps.tenk.R;

import app.utils.DensityUtils;

public class StatisticsFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private ViewGroup dotsContainer;
    private ImageView[] dots;

    /**
     * Takes the child fragment manager from onViewCreated, so the pages belong to this fragment
     * rather than to the activity.
     */
    private static class StatisticsPagerAdapter extends FragmentStatePagerAdapter {
        public StatisticsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three pages, and createDots also makes three dots, so the two counts must
            // change together.
            return 3;
        }

        @Override
        public Fragment getItem(int i) {
            // The page class shares this fragment's simple name, so it is fully qualified here; an
            // index from 0 to 2 selects the page to build.
            return app.log.statistics.StatisticsFragment.createForIndex(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_logs_statistic, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = view.findViewById(R.id.view_pager);
        pagerAdapter = new StatisticsPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        dotsContainer = view.findViewById(R.id.layout_pager_dots);
        createDots();
        // Marks dot 0, which matches the page the pager shows first.
        highlightDot(0);
    }

    /**
     * Returns null when there is no parent fragment or the parent is not a RunFragmentBase, so
     * callers must handle null.
     */
    public WorkoutHistoryPresenter getParentDataSource() {
        if (getParentFragment() != null && getParentFragment() instanceof RunFragmentBase) {
            return ((RunFragmentBase)getParentFragment()).getDataSource();
        }

        return null;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        highlightDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void createDots() {
        // 4 dp is converted to pixels and applied on both the left and the right, so neighbouring
        // dots sit 8 dp apart.
        int dotMarginHorizontal = DensityUtils.dpToPx(4);

        dots = new ImageView[3];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getContext());
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.shape_dot_gray));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(dotMarginHorizontal, 0, dotMarginHorizontal, 0);
            dotsContainer.addView(dots[i], params);
        }

        // The first dot starts white, and the highlightDot(0) call that follows paints the same
        // state again.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.shape_dot_white));
    }

    private void highlightDot(int position) {
        // Visits every dot so that exactly one is white; a position outside 0..2 leaves every dot
        // gray.
        for (int i = 0; i < dots.length; i++) {
            if (i == position) {
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.shape_dot_white));
            } else {
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.shape_dot_gray));
            }
        }
    }
}
