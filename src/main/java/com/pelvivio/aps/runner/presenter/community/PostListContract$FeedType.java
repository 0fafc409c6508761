package com.pelvivio.aps.runner.presenter.community;

/**
 * Declaration order fixes each constant's ordinal; reordering changes them.
 */
public enum  PostListContract$FeedType
    {
        ARTICLES,
        PUBLIC,
        FRIENDS,
        PROFILE
    }
