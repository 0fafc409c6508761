/*
 * Wraps an array of AppInfo records as a BaseResults whose entity is a list, so callers can read
 * the same data as an array or through getEntity.
 */
package com.pelvivio.runner.dataset.retrofit.response.misc;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.pelvivio.runner.pojo.AppInfo;

import java.util.Arrays;
import java.util.List;

public class OtherAppResults extends BaseResults<List<AppInfo>> {

    private AppInfo[] linkedAppInfo;

    public OtherAppResults() {}

    public OtherAppResults(AppInfo[] linkedAppInfo) {
        this.linkedAppInfo = linkedAppInfo;
    }

    @Override
    public List<AppInfo> getEntity() {
        // Null and empty arrays both give null, never an empty list; otherwise the list is
        // fixed-size and backed by the array, so set writes through and add or remove throw.
        if(linkedAppInfo != null && linkedAppInfo.length>0){
            return Arrays.asList(linkedAppInfo);
        }
        else {
            return null;
        }
    }

    public AppInfo[] getLinkedAppInfo() {
        return linkedAppInfo;
    }

    public void setLinkedAppInfo(AppInfo[] linkedAppInfo) {
        this.linkedAppInfo = linkedAppInfo;
    }

    @Override
    public String toString() {
        return "OtherAppResults{" +
                "AppInfo=" + Arrays.toString(linkedAppInfo) +
                '}';
    }
}
