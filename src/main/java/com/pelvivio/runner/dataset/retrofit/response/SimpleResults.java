/*
 * Response wrapper whose body fields are all dropped on read, so getEntity returns TRUE regardless
 * of what arrived.
 */
package com.pelvivio.runner.dataset.retrofit.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Results whose entity always reports success.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleResults extends BaseResults<Boolean> {

    @Override
    public Boolean getEntity() {
        return Boolean.TRUE;
    }
}
