package com.pelvivio.runner.dataset.retrofit.response.event;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import remote.EventDetailMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetFavoriteEventsResults extends BaseResults<List<com.pelvivio.as3client.domain.Event>> {
    private static final String TAG = "GetFavoriteEventsResults";

    private Events events;

    public GetFavoriteEventsResults() {
    }

    /**
     * Never returns null: a missing holder or list gives an empty list. Events that the mapper
     * turns into null are dropped, so 3 input events with one unmappable one yield a list of 2, in
     * input order.
     */
    @Override
    public List<com.pelvivio.as3client.domain.Event> getEntity() {
        List<com.pelvivio.as3client.domain.Event> events = new ArrayList<>();

        if (this.events == null || Events.listEvents(this.events) == null) {
            return events;
        }
        for (Event event : Events.listEvents(this.events)) {
            com.pelvivio.as3client.domain.Event as3Event = EventDetailMapper.toDomainEvent(event);
            if (as3Event != null) {
                events.add(as3Event);
            }
        }
        return events;
    }

    public Events getEvents() {
        return this.events;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Events implements Serializable {
        private List<Event> events;

        /**
         * Static accessor that lets the outer class read the list without going through getEvents.
         */
        static List<Event> listEvents(Events events) {
            return events.events;
        }

        public Events() {
        }

        public List<Event> getEvents() {
            return this.events;
        }

        public void setEvents(List<Event> events) {
            this.events = events;
        }
    }
}
