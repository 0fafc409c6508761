/*
 * Displays one photo, given by URL, in a network-loading image view, and serves as the page
 * fragment of the photo gallery pager. The URL travels in the arguments bundle from newInstance to
 * onViewCreated, which binds the view and then starts the load.
 */
package app.ui.event;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.widget.NetworkLoadingImageLayout;
import com.pelvivio.aps.tenk.R;

public class PhotoFragment extends Fragment {

    private NetworkLoadingImageLayout photoView;

    public static PhotoFragment newInstance(String photoUrl) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("arg.photo.url", photoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null, empty or malformed URLs are skipped, which leaves the view without an image; valid
     * URLs load through the image loader taken from the application instance.
     */
    private void loadPhoto(@Nullable String photoUrl) {
        if (!TextUtils.isEmpty(photoUrl) && URLUtil.isValidUrl(photoUrl)) {
            photoView.setImageUrl(photoUrl, RunnerAndroidApplication.getInstance().getImageLoader());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_fragment_event_photos_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view must be bound before loadPhoto writes into it.
        photoView = view.findViewById(R.id.iv_photo);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key gives null, which loadPhoto ignores.
            loadPhoto(arguments.getString("arg.photo.url", null));
        }
    }

}
