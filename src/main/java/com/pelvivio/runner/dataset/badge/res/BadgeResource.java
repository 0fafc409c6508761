/*
 * A mutable catalogue entry that can also be copied through a Parcel by hand. writeToParcel and
 * the protected Parcel constructor move the eight fields in one fixed order, so a field added to
 * one must go in at the same place in the other, or every later field is read into the wrong slot.
 * The class itself implements only Serializable, and its protected fields can be read and set
 * directly by subclasses.
 */
package com.pelvivio.runner.dataset.badge.res;

import android.os.Parcel;

import java.io.Serializable;

/**
 * A catalogue entry: id, icon (a drawable name), texts, order within its group, type (the group
 * id, e.g. "badge-distance") and group (the group name, e.g. "Distance").
 */
public class BadgeResource implements Serializable {
    protected String id;
    protected String icon;
    protected String message;
    protected String earnMessage;
    protected String name;
    /**
     * Boxed, so an entry may have no order; the parcel methods keep that null.
     */
    protected Integer order;
    protected String type;
    protected String group;

    /**
     * Leaves every field null for the setters or a deserializer to fill.
     */
    public BadgeResource() {
    }

    protected BadgeResource(Parcel in) {
        id = in.readString();
        icon = in.readString();
        message = in.readString();
        earnMessage = in.readString();
        name = in.readString();
        // readValue pairs with writeValue below and restores null as null, which readInt could
        // not.
        order = (Integer) in.readValue(Integer.class.getClassLoader());
        type = in.readString();
        group = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(icon);
        dest.writeString(message);
        dest.writeString(earnMessage);
        dest.writeString(name);
        dest.writeValue(order);
        dest.writeString(type);
        dest.writeString(group);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEarnMessage() {
        return earnMessage;
    }

    public void setEarnMessage(String earnMessage) {
        this.earnMessage = earnMessage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
