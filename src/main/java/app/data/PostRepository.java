package app.data;

import com.pelvivio.runner.pojo.CommunityShareOption;

import app.network.service.CommunityPostService;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;

/**
 * Posts an image (a badge, a finished workout or a finished program) to the community feed,
 * shared with friends.
 */
public class PostRepository {

    /**
     * type: 0 badge, 1 workout complete, 2 program complete. The message is the title, then the
     * description on its own line when there is one.
     */
    @SuppressWarnings("unchecked")
    public Observable<Boolean> postImage(File image, String title, String description, int type) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", image.getName(),
                RequestBody.create(MediaType.parse("image/png"), image));
        String message = description == null || description.isEmpty() ? title : title + "\n" + description;
        CommunityPostService service = new CommunityPostService();
        switch (type) {
            case 0:
                return service.createBadgePost(part, message, CommunityShareOption.FRIENDS);
            case 2:
                return service.createProgramCompletePost(part, message, CommunityShareOption.FRIENDS);
            default:
                return service.createWorkoutCompletePost(part, message, CommunityShareOption.FRIENDS);
        }
    }
}
