/*
 * Pairs an Event with a favorite flag so both can be passed between components as one Parcelable.
 * The flag starts false on construction and changes only through setFavorite, and writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package com.pelvivio.runner.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvivio.as3client.domain.Event;

import java.io.Serializable;

public class EventDetails implements Serializable, Parcelable {
    public static final Creator<EventDetails> CREATOR = new Creator<EventDetails>() {
        @Override
        public EventDetails createFromParcel(Parcel in) {
            return new EventDetails(in);
        }

        @Override
        public EventDetails[] newArray(int size) {
            return new EventDetails[size];
        }
    };

    private Event event;
    private boolean isFavorite;

    public EventDetails(Event event) {
        this.event = event;
    }

    protected EventDetails(Parcel in) {
        event = in.readParcelable(Event.class.getClassLoader());
        // The flag travels as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        isFavorite = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(event, flags);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
    }

    public Event getEvent() {
        return event;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
