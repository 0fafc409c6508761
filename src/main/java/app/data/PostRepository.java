package app.data;

import com.pelvivio.runner.pojo.CommunityShareOption;

import app.network.service.CommunityPostService;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.Locale;

/**
 * Posts an image (a badge, a finished workout or a finished program) to the community feed,
 * shared as the user chose.
 */
public class PostRepository {

    /**
     * type: 0 badge, 1 workout complete, 2 program complete. shareOption is the title the user
     * picked from R.array.community_share_options (BadgePostView.getPostMessage), whose upper-cased
     * form names the CommunityShareOption; none picked shares with friends.
     */
    @SuppressWarnings("unchecked")
    public Observable<Boolean> postImage(File image, String message, String shareOption, int type) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", image.getName(),
                RequestBody.create(MediaType.parse("image/png"), image));
        CommunityShareOption option = shareOption == null || shareOption.isEmpty()
                ? CommunityShareOption.FRIENDS : CommunityShareOption.valueOf(shareOption.toUpperCase(Locale.US));
        CommunityPostService service = new CommunityPostService();
        switch (type) {
            case 0:
                return service.createBadgePost(part, message, option);
            case 2:
                return service.createProgramCompletePost(part, message, option);
            default:
                return service.createWorkoutCompletePost(part, message, option);
        }
    }
}
