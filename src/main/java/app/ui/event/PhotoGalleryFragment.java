/*
 * Presents a swipeable gallery of event photos with page dots and an "n of m" counter. newInstance
 * turns each JSON photo entry into an image URL and stores the list in the arguments.
 * onViewCreated binds the views, registers this fragment as the page listener and calls
 * loadPhotos, which builds a pager of PhotoFragment pages, the dots and the first counter text.
 * Each page selection then calls updateIndex to move the highlighted dot and refresh the counter.
 * Dots are built only when there is more than one photo, and updateIndex checks the same condition
 * before it touches them.
 */
package app.ui.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private PagerAdapter pagerAdapter;
    private ViewPager pager;

    /**
     * Receives one dot ImageView per page from createDots.
     */
    private ViewGroup dotsLayout;

    /**
     * Null unless there are at least two pages; indexed by page position.
     */
    private ImageView[] dots;
    private TextView indexView;

    // Returns the "imageUrlAdr" value of a JSON photo entry, or null.
    private static String extractImageUrl(String jsonString) {
        // Malformed JSON and entries without the key both end in null.
        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.has("imageUrlAdr")) {
                return json.getString("imageUrlAdr");
            }
        } catch (JSONException ignored) {
        }
        return null;
    }


    /**
     * Requires pagerAdapter to be set first. A single page gets no dots; with more pages, each
     * gets a gray dot with 4-pixel side margins, and the first dot turns white to mark the page
     * shown at the start.
     */
    private void createDots() {
        int count = pagerAdapter.getCount();
        if (count > 1) {
            dots = new ImageView[count];
            for (int i = 0; i < count; i++) {
                dots[i] = new ImageView(getContext());
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.shape_dot_gray));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(4, 0, 4, 0);
                dotsLayout.addView(dots[i], params);
            }
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.shape_dot_white));
        }
    }

    /**
     * photos must not be null. An entry whose URL cannot be extracted is kept as null so positions
     * still line up, and its page shows no image.
     */
    public static PhotoGalleryFragment newInstance(List<String> photos) {
        ArrayList<String> urls = new ArrayList<>();
        for (String photo : photos) {
            urls.add(extractImageUrl(photo));
        }
        PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("args.photos", urls);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Example: with 5 pages and position 2, dot 2 turns white, the others turn gray, and the
     * counter reads "3 of 5". With a single page, only the counter is set, to "1 of 1".
     */
    private void updateIndex(int position) {
        int count = pagerAdapter.getCount();
        if (count > 1) {
            int res;
            for (int i = 0; i < count; i++) {
                res = i == position ? R.drawable.shape_dot_white : R.drawable.shape_dot_gray;
                dots[i].setImageDrawable(this.getResources().getDrawable(res));
            }
        }
        indexView.setText(String.format("%d of %d", position + 1, pagerAdapter.getCount()));
    }

    /**
     * With no arguments or an empty list, no adapter is set and the dots and counter stay
     * untouched. The adapter uses the child fragment manager, so the page fragments belong to this
     * fragment, and updateIndex(0) sets the starting dot and counter.
     */
    private void loadPhotos() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            ArrayList<String> photos = arguments.getStringArrayList("args.photos");
            if (photos != null && photos.size() > 0) {
                pagerAdapter = new PhotoPagerAdapter(getChildFragmentManager(), photos);
                pager.setAdapter(pagerAdapter);
                createDots();
                updateIndex(0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_fragment_event_photos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        indexView = view.findViewById(R.id.tv_photo_index);
        dotsLayout = view.findViewById(R.id.layout_pager_dots);
        pager = view.findViewById(R.id.pager_photos);
        // Registered before loadPhotos so that page changes after the adapter is set reach
        // updateIndex.
        pager.addOnPageChangeListener(this);
        loadPhotos();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private static class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Raw list of URL strings that may contain nulls; getItem casts each entry to String.
         */
        private final List photoUrls;

        public PhotoPagerAdapter(FragmentManager fm, List photoUrls) {
            super(fm);
            this.photoUrls = photoUrls;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return photoUrls == null ? 0 : photoUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new PhotoFragment for each position; FragmentStatePagerAdapter can destroy
            // and recreate pages as they leave and return to view.
            return PhotoFragment.newInstance((String) photoUrls.get(position));
        }
    }
}
