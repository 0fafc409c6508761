/*
 * Holds one event topic's name and taxonomy path. Jackson fills it through the setters and skips
 * unknown keys, and toJsonObject turns it back into an org.json object with the same two keys.
 */
package com.pelvivio.runner.dataset.retrofit.response.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One topic an event is filed under: {"topicName":"Running","topicTaxonomy":"Endurance/Running"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Topic implements Serializable {

    private String topicName;
    private String topicTaxonomy;

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicTaxonomy() {
        return topicTaxonomy;
    }

    public void setTopicTaxonomy(String topicTaxonomy) {
        this.topicTaxonomy = topicTaxonomy;
    }

    /**
     * Writes the same key names Jackson reads, so the output can be parsed back into a Topic. A
     * null field leaves its key out, because org.json's put removes a key whose value is null.
     */
    JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("topicName", topicName);
        json.put("topicTaxonomy", topicTaxonomy);
        return json;
    }
}
