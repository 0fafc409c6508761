/*
 * Converts a list of AppInfo records into AppItem objects and wraps the result in an Observable so
 * it can serve as a flatMap function.
 */
package app.data;

import com.pelvivio.runner.pojo.AppInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;

class AppItemMapper {

    public Observable<List<AppItem>> toAppItems(List<AppInfo> apps) {
        // Each subscription emits one list and then completes; a null input gives an empty list.
        return Observable.create(emitter -> {
            List<AppItem> items = new ArrayList<>();
            if (apps != null) {
                for (AppInfo app : apps) {
                    items.add(new AppItem(app));
                }
            }
            emitter.onNext(items);
            emitter.onComplete();
        });
    }
}
