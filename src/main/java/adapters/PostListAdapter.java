package adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.model.data.feed.Post;
import com.pelvivio.aps.runner.ui.view.community.feed.ViewPost;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's posts, each shown by a compact ViewPost. Posts arrive a page at a time; a page shorter
 * than the page size was the last one.
 */
public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.PostHolder> {
    private final Context context;
    private final List<Post> posts = new ArrayList<>();
    private final ViewPost.PostListener listener;
    private final int pageSize;
    private boolean hasMore;

    public PostListAdapter(Context context, List<Post> posts, ViewPost.PostListener listener, int pageSize) {
        this.context = context;
        this.listener = listener;
        this.pageSize = pageSize;
        if (posts != null) {
            this.posts.addAll(posts);
        }
        this.hasMore = this.posts.size() >= pageSize;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void addPosts(List<Post> page) {
        int start = posts.size();
        posts.addAll(page);
        hasMore = page.size() >= pageSize;
        notifyItemRangeInserted(start, page.size());
    }

    public void clear() {
        posts.clear();
        hasMore = false;
        notifyDataSetChanged();
    }

    /** The post the next page follows, or null when there is no next page. */
    public Post getNextPage() {
        return hasMore && !posts.isEmpty() ? posts.get(posts.size() - 1) : null;
    }

    @NonNull
    @Override
    public PostHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewPost view = new ViewPost(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PostHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostHolder holder, int position) {
        holder.view.setPost(posts.get(position), true, listener);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    static class PostHolder extends RecyclerView.ViewHolder {
        final ViewPost view;

        PostHolder(ViewPost view) {
            super(view);
            this.view = view;
        }
    }
}
