/*
 * Identifies an API client by its Api, its options and a client name, so that two keys built from
 * equal triples compare and hash as equal. The hash is computed once in the constructor from the
 * same three fields that equals compares, which keeps hashCode consistent with equals.
 */
package app.nornero;

import com.google.android.gms.common.internal.Objects;

public final class ApiKey {
    private final com.google.android.gms.common.api.Api api;
    private final com.google.android.gms.common.api.Api.ApiOptions options;
    private final String clientName;
    private final int hashValue;

    private ApiKey(com.google.android.gms.common.api.Api api, com.google.android.gms.common.api.Api.ApiOptions options,
            String clientName) {
        this.api = api;
        this.options = options;
        this.clientName = clientName;
        // The cached value only stays valid while the three objects keep their own hashes
        // unchanged.
        this.hashValue = Objects.hashCode(this.api, this.options, this.clientName);
    }

    public static ApiKey create(com.google.android.gms.common.api.Api api,
            com.google.android.gms.common.api.Api.ApiOptions options, String clientName){
        return new ApiKey(api, options, clientName);
    }

    public final String getApiName() {
        return this.api.getName();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (!(obj instanceof ApiKey)) {
            return false;
        } else {
            ApiKey other = (ApiKey)obj;
            // Objects.equal accepts nulls, so a null options or name matches only another null.
            return Objects.equal(this.api, other.api) && Objects.equal(this.options, other.options) && Objects.equal(this.clientName, other.clientName);
        }
    }

    @Override
    public final int hashCode() {
        return this.hashValue;
    }
}
