package app.data;

import app.network.service.FavoriteEventsService;

import ng.o_2;

/**
 * Each call checks connectivity first and, when offline, returns the network-unavailable error
 * without creating a FavoriteEventsService.
 */
public class CatalogService extends NetworkAwareService {

    public o_2 fetchCatalog(String criteria) {
        if (!isNetworkAvailable()) {
            return networkUnavailable();
        }
        return new FavoriteEventsService().removeFavorite(criteria);
    }

    public o_2 fetchCatalogPage(int pageIndex, int pageSize) {
        if (!isNetworkAvailable()) {
            return networkUnavailable();
        }
        // Page index and size are passed through unchanged.
        return new FavoriteEventsService().getFavoriteEvents(pageIndex, pageSize);
    }

    public o_2 searchCatalog(String term) {
        if (!isNetworkAvailable()) {
            return networkUnavailable();
        }
        return new FavoriteEventsService().saveFavorite(term);
    }
}
