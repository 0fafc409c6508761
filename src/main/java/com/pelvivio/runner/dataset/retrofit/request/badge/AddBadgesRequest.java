package com.pelvivio.runner.dataset.retrofit.request.badge;

import com.pelvivio.runner.dataset.retrofit.request.community.CommunityVersionRequest;

/**
 * Body of saveUserBadges. Nothing in the app sends it yet.
 */
public class AddBadgesRequest extends CommunityVersionRequest {
}
