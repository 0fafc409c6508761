/*
 * Holds a scope's precomputed key string and reports it as its path.
 */
package app.scope;

import app.bus.PathSource;

abstract class ScopeKey implements PathSource {
    final String key;

    ScopeKey(String s) {
        key = s;
    }

    @Override
    public String path() {
        return key;
    }
}
