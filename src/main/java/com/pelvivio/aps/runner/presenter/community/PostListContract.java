/*
 * Declares the four feed types, ARTICLES, PUBLIC, FRIENDS and PROFILE, that PostListContract
 * names.
 */
package com.pelvivio.aps.runner.presenter.community;

public interface PostListContract {

    enum FeedType
    {
        ARTICLES,
        PUBLIC,
        FRIENDS,
        PROFILE
    }
}
