package com.pelvivio.runner.pojo;

/**
 * Who may see a post or workout. The constants are the R.array.community_share_options titles
 * upper-cased; name() is what is sent as the visibility.
 */
public enum CommunityShareOption {
    PUBLIC,
    FRIENDS,
    PRIVATE
}
