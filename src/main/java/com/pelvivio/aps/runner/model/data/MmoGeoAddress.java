package com.pelvivio.aps.runner.model.data;

/**
 * A place the geocoding service returned for a city search (the "result" of an MmoResult).
 */
public class MmoGeoAddress {

    private String country;
    private String city;
    private String stateName;
    private String formattedAddress;

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getStateName() {
        return stateName;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
