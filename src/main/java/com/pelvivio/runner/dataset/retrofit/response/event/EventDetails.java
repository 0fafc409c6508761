/*
 * Holds the full detail of one event as bound by Jackson, with nested types for images, sub-events
 * and their price changes. toJson flattens the non-null fields into one org.json object, and it
 * writes them in different ways. Plain strings go in directly and interest names are copied into
 * an array. Asset images pass through Jackson and are parsed back into nested objects, while
 * sub-events become one JSON string value. AssetImage also implements Android's Parcelable and
 * writes and reads its six strings in a fixed order.
 */
package com.pelvivio.runner.dataset.retrofit.response.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Input keys with no matching property are skipped rather than failing the whole bind. This means
 * the extra "regStatus" key that toJson writes is ignored if that text is read back into this
 * class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDetails implements Serializable {
    private static final String ASSET_IMAGES = "assetImages";
    private static final String CONTACT_EMAIL = "contactEmail";
    private static final String CONTACT_PHONE = "contactPhone";
    private static final String EVENT_ADDRESS = "eventAddress";
    private static final String EVENT_CITY = "eventCity";
    private static final String EVENT_CLOSE_DATE = "eventCloseDate";
    private static final String EVENT_DESCRIPTION = "eventDescription";
    private static final String EVENT_DETAILS = "eventDetails";
    private static final String EVENT_IMAGE_URL = "eventImageURL";
    private static final String EVENT_INFO = "eventInfo";
    private static final String EVENT_LOCATION_NAME = "eventLocationName";
    private static final String EVENT_NEXT_PRICE_CHANGE = "eventNextPriceChange";
    private static final String EVENT_REGISTRATION_URL = "eventRegistrationURL";
    private static final String EVENT_REG_STATUS = "eventRegStatus";
    private static final String EVENT_STATE = "eventState";
    private static final String EVENT_SUB_EVENTS = "eventSubEvents";
    private static final String EVENT_URL = "eventURL";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String META_INTEREST_NAMES = "metaInterestNames";
    private static final String ORGANIZATION_NAME = "organizationName";
    /**
     * The output key for homePageUrlAdr is the field's own name, so toJson keeps the name Jackson
     * binds on input even though the constant is called ORGANIZATION_URL.
     */
    private static final String ORGANIZATION_URL = "homePageUrlAdr";
    private static final String REG_STATUS = "regStatus";
    private static final String TAG = "EventDetails";
    private List<AssetImage> assetImages;
    private String contactEmail;
    private String contactPhone;
    private String eventAddress;
    private String eventCity;
    /**
     * The explicit null matches the default. toJson leaves out eventCloseDate until it is
     * assigned.
     */
    private String eventCloseDate = null;
    private String eventDescription;
    private String eventDetails;
    private String eventImageURL;
    private String eventInfo;
    private String eventLocationName;
    private String eventNextPriceChange;
    /**
     * Bound from "eventRegStatus" on input, and written by toJson under both "regStatus" and
     * "eventRegStatus".
     */
    private String eventRegStatus;
    private String eventRegistrationURL;
    private String eventState;
    /**
     * Jackson fills this list, but toJson does not nest it as an array; see the eventSubEvents
     * step in that method.
     */
    private List<SubEvent> eventSubEvents;
    private String eventURL;
    private String homePageUrlAdr;
    private String latitude;
    private String longitude;
    private List<String> metaInterestNames;
    private String organizationName;

    public EventDetails() {
    }

    public List<AssetImage> getAssetImages() {
        return this.assetImages;
    }

    public String getContactEmail() {
        return this.contactEmail;
    }

    public String getContactPhone() {
        return this.contactPhone;
    }

    public String getEventAddress() {
        return this.eventAddress;
    }

    public String getEventCity() {
        return this.eventCity;
    }

    public String getEventCloseDate() {
        return this.eventCloseDate;
    }

    public String getEventDescription() {
        return this.eventDescription;
    }

    public String getEventDetails() {
        return this.eventDetails;
    }

    public String getEventImageURL() {
        return this.eventImageURL;
    }

    public String getEventInfo() {
        return this.eventInfo;
    }

    public String getEventLocationName() {
        return this.eventLocationName;
    }

    public String getEventNextPriceChange() {
        return this.eventNextPriceChange;
    }

    public String getEventRegStatus() {
        return this.eventRegStatus;
    }

    public String getEventRegistrationURL() {
        return this.eventRegistrationURL;
    }

    public String getEventState() {
        return this.eventState;
    }

    public List<SubEvent> getEventSubEvents() {
        return this.eventSubEvents;
    }

    public String getEventURL() {
        return this.eventURL;
    }

    public String getHomePageUrlAdr() {
        return this.homePageUrlAdr;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public List<String> getMetaInterestNames() {
        return this.metaInterestNames;
    }

    public String getOrganizationName() {
        return this.organizationName;
    }

    public void setAssetImages(List<AssetImage> assetImages) {
        this.assetImages = assetImages;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setEventAddress(String eventAddress) {
        this.eventAddress = eventAddress;
    }

    public void setEventCity(String eventCity) {
        this.eventCity = eventCity;
    }

    public void setEventCloseDate(String eventCloseDate) {
        this.eventCloseDate = eventCloseDate;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public void setEventDetails(String eventDetails) {
        this.eventDetails = eventDetails;
    }

    public void setEventImageURL(String eventImageURL) {
        this.eventImageURL = eventImageURL;
    }

    public void setEventInfo(String eventInfo) {
        this.eventInfo = eventInfo;
    }

    public void setEventLocationName(String eventLocationName) {
        this.eventLocationName = eventLocationName;
    }

    public void setEventNextPriceChange(String eventNextPriceChange) {
        this.eventNextPriceChange = eventNextPriceChange;
    }


    public void setEventRegStatus(String eventRegStatus) {
        this.eventRegStatus = eventRegStatus;
    }

    public void setEventRegistrationURL(String eventRegistrationURL) {
        this.eventRegistrationURL = eventRegistrationURL;
    }

    public void setEventState(String eventState) {
        this.eventState = eventState;
    }

    public void setEventSubEvents(List<SubEvent> eventSubEvents) {
        this.eventSubEvents = eventSubEvents;
    }

    public void setEventURL(String eventURL) {
        this.eventURL = eventURL;
    }

    public void setHomePageUrlAdr(String homePageUrlAdr) {
        this.homePageUrlAdr = homePageUrlAdr;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMetaInterestNames(List<String> metaInterestNames) {
        this.metaInterestNames = metaInterestNames;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    /**
     * Tests each field for null separately, so absent fields leave no key. For example, a detail
     * with only latitude "40.1" and longitude "-75.2" gives
     * {"longitude":"-75.2","latitude":"40.1"} in JSONObject's own key order. The checked
     * exceptions from org.json and from Jackson are caught together and dropped, so a failure part
     * way through returns only the keys added up to that point.
     */
    public String toJson() {
        JSONArray jsonArray;
        JSONObject jsonObject = new JSONObject();
        try {
            // Writing the status under two keys, as Event.toJson also does, lets a reader of
            // either name find the same value.
            if (this.eventRegStatus != null) {
                jsonObject.put(REG_STATUS, this.eventRegStatus);
                jsonObject.put(EVENT_REG_STATUS, this.eventRegStatus);
            }
            if (this.longitude != null) {
                jsonObject.put(LONGITUDE, this.longitude);
            }
            if (this.latitude != null) {
                jsonObject.put(LATITUDE, this.latitude);
            }
            if (this.eventURL != null) {
                jsonObject.put(EVENT_URL, this.eventURL);
            }
            if (this.contactPhone != null) {
                jsonObject.put(CONTACT_PHONE, this.contactPhone);
            }
            if (this.eventLocationName != null) {
                jsonObject.put(EVENT_LOCATION_NAME, this.eventLocationName);
            }
            if (this.eventState != null) {
                jsonObject.put(EVENT_STATE, this.eventState);
            }
            if (this.eventAddress != null) {
                jsonObject.put(EVENT_ADDRESS, this.eventAddress);
            }
            if (this.eventImageURL != null) {
                jsonObject.put(EVENT_IMAGE_URL, this.eventImageURL);
            }
            if (this.contactEmail != null) {
                jsonObject.put(CONTACT_EMAIL, this.contactEmail);
            }
            if (this.eventNextPriceChange != null) {
                jsonObject.put(EVENT_NEXT_PRICE_CHANGE, this.eventNextPriceChange);
            }
            if (this.eventInfo != null) {
                jsonObject.put(EVENT_INFO, this.eventInfo);
            }
            if (this.eventCloseDate != null) {
                jsonObject.put(EVENT_CLOSE_DATE, this.eventCloseDate);
            }
            if (this.eventRegistrationURL != null) {
                jsonObject.put(EVENT_REGISTRATION_URL, this.eventRegistrationURL);
            }
            if (this.eventDescription != null) {
                jsonObject.put(EVENT_DESCRIPTION, this.eventDescription);
            }
            if (this.eventDetails != null) {
                jsonObject.put(EVENT_DETAILS, this.eventDetails);
            }
            if (this.eventCity != null) {
                jsonObject.put(EVENT_CITY, this.eventCity);
            }
            // writeValueAsString turns the whole list into JSON text, and put stores that text as
            // a plain string. The key therefore holds one string rather than an array, and a
            // reader must parse it a second time. Jackson writes every public getter of SubEvent,
            // so each element also carries a priceInFormat entry.
            if (this.eventSubEvents != null) {
                jsonObject.put(EVENT_SUB_EVENTS, new ObjectMapper().writeValueAsString(this.eventSubEvents));
            }
            // Interest names are copied one by one into a new JSONArray in list order. An empty
            // list still writes the key, with the value [].
            if (this.metaInterestNames != null) {
                jsonArray = new JSONArray();
                for (String str : this.metaInterestNames) {
                    jsonArray.put(str);
                }
                jsonObject.put(META_INTEREST_NAMES, jsonArray);
            }
            // Unlike the sub-events, each image is serialized by one shared ObjectMapper and
            // parsed back into a JSONObject. The key therefore holds a real array of objects with
            // the six getter-named image fields. A null element serializes to the text null, which
            // JSONObject rejects with JSONException, so the build ends at that point.
            if (this.assetImages != null) {
                ObjectMapper objectMapper = new ObjectMapper();
                jsonArray = new JSONArray();
                for (AssetImage assetImage : this.assetImages) {
                    jsonArray.put(new JSONObject(objectMapper.writeValueAsString(assetImage)));
                }
                jsonObject.put(ASSET_IMAGES, jsonArray);
            }
            if (this.organizationName != null) {
                jsonObject.put(ORGANIZATION_NAME, this.organizationName);
            }
            if (this.homePageUrlAdr != null) {
                jsonObject.put(ORGANIZATION_URL, this.homePageUrlAdr);
            }
        } catch (JSONException | JsonProcessingException e) {
        }
        return jsonObject.toString();
    }

    /**
     * An image entry that Jackson binds and that can also travel through an Android Parcel.
     * CREATOR rebuilds instances with the Parcel constructor below.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AssetImage implements Parcelable {
        /**
         * Android unmarshals a Parcelable through a public static field named CREATOR. newArray
         * only allocates an empty array of the requested size.
         */
        public static final Creator<AssetImage> CREATOR = new Creator<AssetImage>() {
            public AssetImage createFromParcel(Parcel in) {
                return new AssetImage(in);
            }

            public AssetImage[] newArray(int size) {
                return new AssetImage[size];
            }
        };
        private String imageName;
        private String imageCaptionTxt;
        private String linkTarget;
        private String imageUrlAdr;
        private String linkUrl;
        private String imageType;

        /**
         * No-argument constructor for Jackson; the Parcel constructor is used only when
         * unmarshalling.
         */
        public AssetImage() {
        }

        /**
         * Reads the six strings in exactly the order writeToParcel writes them. Adding, removing
         * or reordering a field on one side without the other shifts every later value into the
         * wrong field.
         */
        protected AssetImage(Parcel in) {
            this.imageName = in.readString();
            this.imageCaptionTxt = in.readString();
            this.linkTarget = in.readString();
            this.imageUrlAdr = in.readString();
            this.linkUrl = in.readString();
            this.imageType = in.readString();
        }

        /**
         * Zero means the parcel holds no special objects such as file descriptors.
         */
        public int describeContents() {
            return 0;
        }

        public String getImageCaptionTxt() {
            return this.imageCaptionTxt;
        }

        public String getImageName() {
            return this.imageName;
        }

        public String getImageType() {
            return this.imageType;
        }

        public String getImageUrlAdr() {
            return this.imageUrlAdr;
        }

        public String getLinkTarget() {
            return this.linkTarget;
        }

        public String getLinkUrl() {
            return this.linkUrl;
        }

        public void setImageCaptionTxt(String imageCaptionTxt) {
            this.imageCaptionTxt = imageCaptionTxt;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public void setImageType(String imageType) {
            this.imageType = imageType;
        }

        public void setImageUrlAdr(String imageUrlAdr) {
            this.imageUrlAdr = imageUrlAdr;
        }

        public void setLinkTarget(String linkTarget) {
            this.linkTarget = linkTarget;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        /**
         * The write order here defines the parcel layout that the Parcel constructor reads back.
         * The flags argument is not used.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imageName);
            dest.writeString(this.imageCaptionTxt);
            dest.writeString(this.linkTarget);
            dest.writeString(this.imageUrlAdr);
            dest.writeString(this.linkUrl);
            dest.writeString(this.imageType);
        }
    }

    /**
     * One entry of a sub-event's priceChanges list, holding daysToChange as the raw string from
     * the response.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PriceChange {
        private String daysToChange;

        public PriceChange() {
        }

        public String getDaysToChange() {
            return this.daysToChange;
        }

        public void setDaysToChange(String daysToChange) {
            this.daysToChange = daysToChange;
        }
    }

    /**
     * One named, priced entry of eventSubEvents. It has no setters, so Jackson fills its private
     * fields by inferring them from the public getters, which its default settings allow.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SubEvent {
        private String name;
        private String price;
        /**
         * Declared as ArrayList, so Jackson creates an ArrayList for the "priceChanges" array. It
         * stays null when the key is absent.
         */
        private ArrayList<PriceChange> priceChanges;

        public String getName() {
            return this.name;
        }

        public String getPrice() {
            return this.price;
        }

        public ArrayList<PriceChange> getPriceChanges() {
            return this.priceChanges;
        }

        /**
         * Wraps the raw price text between a dollar sign and ".00" without parsing it as a number.
         * For example, price "25" gives "$25.00", and a null price gives "$null.00".
         */
        public String getPriceInFormat() {
            return String.format("$%s.00", new Object[]{this.price});
        }

        /**
         * Joins the name and the formatted price with three spaces, as in "5K   $25.00". A null
         * name prints as "null".
         */
        public String toString() {
            return new StringBuilder(String.valueOf(this.name)).append("   ").append(getPriceInFormat()).toString();
        }
    }
}
