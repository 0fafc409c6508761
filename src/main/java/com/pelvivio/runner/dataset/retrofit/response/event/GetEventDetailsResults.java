/*
 * Binds an event-details response: the "event" object goes into EventDetails and the "isFavorite"
 * flag into favorite. Both are read through their own getters, because getEntity supplies nothing.
 */
package com.pelvivio.runner.dataset.retrofit.response.event;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetEventDetailsResults extends BaseResults<Void> {

    @JsonProperty("event")
    private EventDetails eventDetails;
    /**
     * A primitive, so a response without isFavorite reads as false.
     */
    @JsonProperty("isFavorite")
    private boolean favorite;

    @Override
    public Void getEntity() {
        return null;
    }

    public EventDetails getEventDetails() {
        return this.eventDetails;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setEventDetails(EventDetails eventDetails) {
        this.eventDetails = eventDetails;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
