package app.network.service;

import com.pelvivio.runner.dataset.retrofit.endpoint.MiscEndpoint;
import com.pelvivio.runner.pojo.AppInfo;

import api.RetrofitFactory;
import remote.RequestHelper;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * The maker's other apps, as the server lists them.
 */
public class AppListService {

    @SuppressWarnings("unchecked")
    public Observable<List<AppInfo>> getApps() {
        MiscEndpoint miscEndpoint = RetrofitFactory.create(MiscEndpoint.class);
        return RequestHelper.getInstance().execute(miscEndpoint.getAndroidAppData(), "/misc?action=getActiveAndroidAppData");
    }
}
