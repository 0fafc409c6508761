/*
 * Named point with latitude and longitude, built from a geocoding-style JSON object, from a name
 * alone, or empty and filled through setters. JSON parsing never throws: fields read before a JSON
 * error stay set, and the rest keep null and 0.0.
 */
package com.pelvivio.aps.runner.model.data;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * used for organizing location data
 */
public class GeoLocation implements Serializable {
    /**
     * Fixed stream identifier, so serialized forms keep loading as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 2157187894948349868L;

    private String name;
    private double latitude;
    private double longitude;

    public GeoLocation(JSONObject jsonGeometry) {
        // Keys are matched ignoring case, but values are then fetched with the lowercase names,
        // and the fields are filled in the order the object returns its keys.
        Iterator<?> keys = jsonGeometry.keys();

        try {
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equalsIgnoreCase("formatted_address")) {
                    this.name = jsonGeometry.getString("formatted_address");
                } else if (key.equalsIgnoreCase("geometry")) {

                    JSONObject jsonLatLng = jsonGeometry.getJSONObject("geometry");

                    Iterator<?> keysLatLng = jsonLatLng.keys();
                    while (keysLatLng.hasNext()) {
                        String keyLatLng = (String) keysLatLng.next();
                        if (keyLatLng.equalsIgnoreCase("location")) {
                            JSONObject jsonLatLnt = jsonLatLng.getJSONObject("location");
                            // Both lat and lng must be present and numeric; a missing lng leaves
                            // latitude set and longitude at 0.0, because the exception ends
                            // parsing.
                            this.latitude = jsonLatLnt.getDouble("lat");
                            this.longitude = jsonLatLnt.getDouble("lng");
                        }
                    }
                }
            }
        } catch (JSONException e) {

        }

    }

    public GeoLocation() {

    }



    public GeoLocation(String name) {
        this.name = name;
    }






    /**
     * Overloads rather than overrides Object.equals, so it is only chosen when the argument's
     * static type is GeoLocation. Coordinates are compared by bit pattern, so NaN matches NaN
     * while 0.0 and -0.0 differ.
     */
    public boolean equals(GeoLocation other) {
        if (this == other) return true;
        if (other == null) return false;
        if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude)) return false;
        if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude)) return false;
        if (name == null) {
            if (other.name != null) return false;
        } else if (!name.equals(other.name)) return false;
        return true;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GeoLocation{" +
                "name='" + name + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
