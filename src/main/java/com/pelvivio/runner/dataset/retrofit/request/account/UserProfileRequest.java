package com.pelvivio.runner.dataset.retrofit.request.account;

import com.pelvivio.runner.dataset.retrofit.request.community.CommunityVersionRequest;

/**
 * Body of updateUserProfile. Nothing in the app fills it yet.
 */
public class UserProfileRequest extends CommunityVersionRequest {
}
