/*
 * Response wrapper exposing the decoded badge list as its entity.
 */
package com.pelvivio.runner.dataset.retrofit.response.badge;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.pelvivio.runner.pojo.ServerBadge;

import java.util.ArrayList;
import java.util.List;

public class BadgesResults extends BaseResults<List<ServerBadge>> {

    private List<ServerBadge> badges;

    @Override
    public List<ServerBadge> getEntity() {
        // A missing list yields a fresh empty ArrayList on each call, so items added to it are not
        // kept; getBadges still returns null.
        return badges == null ? new ArrayList<>() : badges;
    }

    public List<ServerBadge> getBadges() {
        return badges;
    }

    public void setBadges(List<ServerBadge> badges) {
        this.badges = badges;
    }
}
