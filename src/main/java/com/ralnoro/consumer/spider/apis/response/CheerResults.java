package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.rest.BaseResults;

/**
 * The post's high-five total after a high five: {"totalCheers":3}.
 */
public class CheerResults extends BaseResults {

    private int totalCheers;

    public int getTotalCheers() {
        return totalCheers;
    }

    public void setTotalCheers(int totalCheers) {
        this.totalCheers = totalCheers;
    }
}
