/*
 * Holds the display fields of one app (id, name, small icon URL, short description), copied from
 * an AppInfo, and offers a static fetch that turns the app list service's results into these items
 * through AppItemMapper.
 */
package app.data;

import com.pelvivio.runner.pojo.AppInfo;

import app.network.service.AppListService;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

public class AppItem {

    private String appId;
    private String appName;
    private String iconUrl;
    private String shortDesc;

    public AppItem(AppInfo app) {
        this.appId = app.getAppID();
        this.appName = app.getAppName();
        this.iconUrl = app.getSmallIconURL();
        this.shortDesc = app.getAppShortDesc();
    }

    /**
     * Each list the service emits is flatMapped into one list of AppItem; a null list becomes an
     * empty list rather than an error.
     */
    public static Observable<List<AppItem>> fetchApps() {
        AppItemMapper mapper = new AppItemMapper();
        return new AppListService().getApps().flatMap(mapper::toAppItems);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
