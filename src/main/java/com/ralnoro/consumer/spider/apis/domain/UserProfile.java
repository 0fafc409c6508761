/*
 * Jackson bean for a user's account profile, filled through setters with unknown keys skipped.
 * Several fields have Java names that differ from the service's keys. Each rename lives in a
 * JsonProperty annotation, while the getters and setters keep the Java names.
 */
package com.ralnoro.consumer.spider.apis.domain;

import com.pelvivio.runner.dataset.retrofit.jsonutils.DatetimeDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's account profile (the /api?action=getUserProfile results). The JSON keys are the
 * profile service's: avatarUrl, dateOfBirth, addressLine1, stateProvince, postalCode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile implements Serializable {

    /**
     * Jackson reads "avatarUrl" into profilePhoto. Renaming this field leaves the JSON key
     * unchanged, but removing the annotation would make Jackson look for "profilePhoto" instead.
     */
    @JsonProperty("avatarUrl")
    private String profilePhoto;
    private String displayName;
    private String firstName;
    private String lastName;
    /**
     * Both annotations apply. The key is "dateOfBirth", and its text goes through
     * DatetimeDeserializer rather than Jackson's default Date parsing.
     */
    @JsonProperty("dateOfBirth")
    @JsonDeserialize(using = DatetimeDeserializer.class)
    private Date birthday;
    /**
     * Stored as received; no format check happens here.
     */
    private String email;
    /**
     * Text, not the Gender enum, so whatever value the service sends is passed on unchanged.
     */
    private String gender;
    /**
     * Kept as text, so leading zeros and formatting characters are not lost.
     */
    private String phoneNumber;
    /**
     * Read from "addressLine1"; addressLine2 maps to address2 in the same way.
     */
    @JsonProperty("addressLine1")
    private String street;
    @JsonProperty("addressLine2")
    private String address2;
    private String city;
    /**
     * Read from "stateProvince", so it may hold any region name, not only a state.
     */
    @JsonProperty("stateProvince")
    private String state;
    /**
     * Read from "postalCode" and kept as text, so leading zeros and letters survive.
     */
    @JsonProperty("postalCode")
    private String zip;
    private String country;

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
