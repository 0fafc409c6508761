/*
 * Catalog requests that first check connectivity and fail with a network-unavailable error when
 * offline; otherwise each call is handed to a new FavoriteEventsService instance and its
 * Observable is returned unchanged.
 */
package app.data;

import app.network.service.FavoriteEventsService;

import io.reactivex.rxjava3.core.Observable;

public class CatalogService extends NetworkAwareService {

    public Observable fetchCatalog(String criteria) {
        if (!isNetworkAvailable()) {
            return networkUnavailable();
        }
        return new FavoriteEventsService().removeFavorite(criteria);
    }

    /**
     * Example: pageIndex 3 with pageSize 20 asks for 20 items starting at offset 40, and pageIndex
     * 1 starts at offset 0.
     */
    public Observable fetchCatalogPage(int pageIndex, int pageSize) {
        if (!isNetworkAvailable()) {
            return networkUnavailable();
        }
        // Pages start at 1; the request takes the offset of the page's first item.
        return new FavoriteEventsService().getFavoriteEvents((pageIndex - 1) * pageSize, pageSize);
    }

    public Observable searchCatalog(String term) {
        if (!isNetworkAvailable()) {
            return networkUnavailable();
        }
        return new FavoriteEventsService().saveFavorite(term);
    }
}
