package com.pelvivio.runner.dataset.retrofit.response.badge;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;

/**
 * How many times the user has done the counted event action so far: {"total":3}.
 */
public class CountTotalResults extends BaseResults<Integer> {

    private int total;

    @Override
    public Integer getEntity() {
        return total;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
