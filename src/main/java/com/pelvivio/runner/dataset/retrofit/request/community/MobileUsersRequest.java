package com.pelvivio.runner.dataset.retrofit.request.community;

import java.util.List;

/**
 * The users a follow, unfollow, block or approve call applies to.
 */
public class MobileUsersRequest extends CommunityVersionRequest {

    private List<Long> mobileUserIdList;

    public List<Long> getMobileUserIdList() {
        return mobileUserIdList;
    }

    public void setMobileUserIdList(List<Long> mobileUserIdList) {
        this.mobileUserIdList = mobileUserIdList;
    }
}
