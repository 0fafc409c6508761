/*
 * Holds a user's profile details and converts them between three forms: a UserProfile object from
 * another package, a JSON object keyed by the JSON_KEY_* names, and an Android Parcel. In JSON,
 * the birthday is text in the "MMM dd, yyyy" pattern and gender is one of the case-insensitive
 * tags MALE or FEMALE. The static helpers dateOfBirthBuildFromToString and genderBuildFromString
 * parse these, and dateOfBirthToString and genderToString produce them. The Parcel layout is a
 * long user id, then a 0/1 presence flag per field with the value written only after a 1, so
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.pelvivio.aps.runner.model.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Parcelable
{
    /**
     * Rebuilds instances through the private Parcel constructor; Android finds this public static
     * field by the name CREATOR when unparceling, so it must keep that name.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>()
    {
        @Override
        public UserProfile createFromParcel(Parcel parcel)
        {
            return new UserProfile(parcel);
        }


        @Override
        public UserProfile[] newArray(int i)
        {
            return new UserProfile[i];
        }
    };
    /**
     * Keys looked up by the JSONObject constructor, one per field it fills; userId has no key
     * there, so a profile built from JSON keeps userId 0.
     */
    public static final String JSON_KEY_PROFILE_PHOTO    = "avatarUrl";
    public static final String JSON_KEY_DISPLAY_NAME     = "displayName";
    public static final String JSON_KEY_FIRST_NAME       = "firstName";
    public static final String JSON_KEY_LAST_NAME        = "lastName";
    public static final String JSON_KEY_DATE_OF_BIRTH    = "dateOfBirth";
    public static final String JSON_KEY_EMAIL_ADDRESS    = "email";
    public static final String JSON_KEY_GENDER           = "gender";
    public static final String JSON_KEY_PHONE_NUMBER     = "phoneNumber";
    public static final String JSON_KEY_STREET_ADDRESS   = "addressLine1";
    public static final String JSON_KEY_ADDRESS_LINE_2   = "addressLine2";
    public static final String JSON_KEY_CITY             = "city";
    public static final String JSON_KEY_STATE_PROVINCE   = "stateProvince";
    public static final String JSON_KEY_POSTAL_CODE      = "postalCode";
    public static final String JSON_KEY_COUNTRY          = "country";
    public static final String JSON_KEY_PROFILE_TOKEN    = "profileToken";

    private static final String TAG                 = UserProfile.class.getSimpleName();
    /**
     * Shared by parsing and formatting, e.g. "Mar 05, 1990"; it is always applied with Locale.US
     * so month abbreviations are English whatever the device locale.
     */
    private static final String DATA_OF_BIRTH_FORMAT = "MMM dd, yyyy";
    /**
     * Compared case-insensitively by genderBuildFromString and returned exactly as written by
     * genderToString.
     */
    private static final String MALE_TAG            = "MALE";
    private static final String FEMALE_TAG          = "FEMALE";

    /**
     * Set only by the long constructor, setUserId or a Parcel; the domain-object and JSON
     * constructors leave it at 0.
     */
    private long                userId;
    private String             profilePhoto;
    private String             displayName;
    private String             firstName;
    private String             lastName;
    private Date               birthday;
    private String             email;
    /**
     * Its ordinal is what goes into the Parcel, so the order of the GENDER_CATEGORY constants is
     * part of the Parcel format.
     */
    private GENDER_CATEGORY gender;
    private String             phoneNumber;
    private String             street;
    private String             address2;
    private String             city;
    private String             state;
    private String             zip;
    private String             country;

    /**
     * Copies every field except userId from the other UserProfile type, which must be non-null;
     * its gender text goes through genderBuildFromString, so unknown or empty values become NONE.
     */
    public UserProfile(com.ralnoro.consumer.spider.apis.domain.UserProfile userProfile)
    {
        this.profilePhoto = userProfile.getProfilePhoto();
        this.displayName = userProfile.getDisplayName();
        this.firstName = userProfile.getFirstName();
        this.lastName = userProfile.getLastName();
        this.birthday = userProfile.getBirthday();
        this.email = userProfile.getEmail();
        this.gender = genderBuildFromString(userProfile.getGender());
        this.phoneNumber = userProfile.getPhoneNumber();
        this.street = userProfile.getStreet();
        this.address2 = userProfile.getAddress2();
        this.city = userProfile.getCity();
        this.state = userProfile.getState();
        this.zip = userProfile.getZip();
        this.country = userProfile.getCountry();

    }

    /**
     * Leaves every field at its default: null strings and birthday, userId 0 and a null gender
     * rather than NONE.
     */
    public UserProfile()
    {
    }


    /**
     * Creates an otherwise empty profile for the given id; gender stays null here too.
     */
    public UserProfile(long id)
    {
        userId = id;
    }


    /**
     * This method creates and initialize a new UserProfile given a json object. If the key passed does not exist the default values are going to be kept.
     */
    public UserProfile(JSONObject jsonObject) throws JSONException
    {
        // A null object yields the same empty profile as the no-arg constructor, with gender left
        // null.
        if (jsonObject != null)
        {
            // Each field is set only when its key is present and not JSON null; otherwise it keeps
            // its default of null.
            if (jsonObject.has(JSON_KEY_PROFILE_PHOTO) && !jsonObject.isNull(JSON_KEY_PROFILE_PHOTO))
            {
                this.profilePhoto = jsonObject.getString(JSON_KEY_PROFILE_PHOTO);
            }

            if (jsonObject.has(JSON_KEY_DISPLAY_NAME) && !jsonObject.isNull(JSON_KEY_DISPLAY_NAME))
            {
                this.displayName = jsonObject.getString(JSON_KEY_DISPLAY_NAME);
            }

            if (jsonObject.has(JSON_KEY_FIRST_NAME) && !jsonObject.isNull(JSON_KEY_FIRST_NAME))
            {
                this.firstName = jsonObject.getString(JSON_KEY_FIRST_NAME);
            }

            if (jsonObject.has(JSON_KEY_LAST_NAME) && !jsonObject.isNull(JSON_KEY_LAST_NAME))
            {
                this.lastName = jsonObject.getString(JSON_KEY_LAST_NAME);
            }

            if (jsonObject.has(JSON_KEY_DATE_OF_BIRTH) && !jsonObject.isNull(JSON_KEY_DATE_OF_BIRTH))
            {
                // A value that does not match the "MMM dd, yyyy" pattern leaves birthday null
                // instead of throwing.
                this.birthday = dateOfBirthBuildFromToString(jsonObject.getString(JSON_KEY_DATE_OF_BIRTH));
            }

            if (jsonObject.has(JSON_KEY_EMAIL_ADDRESS) && !jsonObject.isNull(JSON_KEY_EMAIL_ADDRESS))
            {
                this.email = jsonObject.getString(JSON_KEY_EMAIL_ADDRESS);
            }

            // Unlike the other fields, gender always gets a value here: a missing or null key
            // gives NONE, as does any text other than male or female.
            if (jsonObject.has(JSON_KEY_GENDER) && !jsonObject.isNull(JSON_KEY_GENDER))
            {
                this.gender = genderBuildFromString(jsonObject.getString(JSON_KEY_GENDER));
            }
            else
            {
                this.gender = GENDER_CATEGORY.NONE;
            }

            if (jsonObject.has(JSON_KEY_PHONE_NUMBER) && !jsonObject.isNull(JSON_KEY_PHONE_NUMBER))
            {
                this.phoneNumber = jsonObject.getString(JSON_KEY_PHONE_NUMBER);
            }

            if (jsonObject.has(JSON_KEY_STREET_ADDRESS) && !jsonObject.isNull(JSON_KEY_STREET_ADDRESS))
            {
                this.street = jsonObject.getString(JSON_KEY_STREET_ADDRESS);
            }

            if (jsonObject.has(JSON_KEY_ADDRESS_LINE_2) && !jsonObject.isNull(JSON_KEY_ADDRESS_LINE_2))
            {
                this.address2 = jsonObject.getString(JSON_KEY_ADDRESS_LINE_2);
            }

            if (jsonObject.has(JSON_KEY_CITY) && !jsonObject.isNull(JSON_KEY_CITY))
            {
                this.city = jsonObject.getString(JSON_KEY_CITY);
            }

            if (jsonObject.has(JSON_KEY_STATE_PROVINCE) && !jsonObject.isNull(JSON_KEY_STATE_PROVINCE))
            {
                this.state = jsonObject.getString(JSON_KEY_STATE_PROVINCE);
            }

            if (jsonObject.has(JSON_KEY_POSTAL_CODE) && !jsonObject.isNull(JSON_KEY_POSTAL_CODE))
            {
                this.zip = jsonObject.getString(JSON_KEY_POSTAL_CODE);
            }

            if (jsonObject.has(JSON_KEY_COUNTRY) && !jsonObject.isNull(JSON_KEY_COUNTRY))
            {
                this.country = jsonObject.getString(JSON_KEY_COUNTRY);
            }
        }
    }


    /**
     * Reads back what writeToParcel wrote, in the same order: for each field an int flag, then the
     * value only when the flag is 1. A flag of 0 leaves the field null, so empty strings that were
     * written as absent come back as null.
     */
    private UserProfile(Parcel parcel)
    {
        userId = parcel.readLong();

        int bool = parcel.readInt();
        if (bool == 1)
        {
            profilePhoto = parcel.readString();
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            displayName = parcel.readString();
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            firstName = parcel.readString();
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            lastName = parcel.readString();
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            // The birthday travels as epoch milliseconds taken from Date.getTime.
            birthday = new Date(parcel.readLong());
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            email = parcel.readString();
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            // The stored int is an index into GENDER_CATEGORY.values(): 0 gives NONE, 1 MALE and 2
            // FEMALE.
            gender = GENDER_CATEGORY.values()[parcel.readInt()];
        }
        else
        {
            // A null gender is written with flag 0 and is restored as NONE, not null.
            gender = GENDER_CATEGORY.NONE;
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            phoneNumber = parcel.readString();
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            street = parcel.readString();
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            address2 = parcel.readString();
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            city = parcel.readString();
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            state = parcel.readString();
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            zip = parcel.readString();
        }

        bool = parcel.readInt();
        if (bool == 1)
        {
            country = parcel.readString();
        }
    }


    /**
     * Parses text such as "Mar 05, 1990" using the shared pattern and Locale.US. It returns null
     * for null or empty input and when parsing fails, so callers must handle a null birthday.
     */
    public static Date dateOfBirthBuildFromToString(String date)
    {
        Date dateOfBirth = null;
        if (!TextUtils.isEmpty(date))
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_OF_BIRTH_FORMAT, Locale.US);
            try
            {
                dateOfBirth = dateFormat.parse(date);
            }
            catch (ParseException e)
            {
                // Date could not be parsed
                e.getMessage();
            }
        }
        return dateOfBirth;
    }

    /**
     * This method get the expected gender category according to the string.
     */
    public static GENDER_CATEGORY genderBuildFromString(String gender)
    {
        // Starts at NONE, so null, empty or unrecognised text such as "other" all map to NONE.
        // "male", "Male" and "MALE" all give MALE.
        GENDER_CATEGORY genderCategory = GENDER_CATEGORY.NONE;

        if (!TextUtils.isEmpty(gender))
        {
            if (gender.equalsIgnoreCase(MALE_TAG))
            {
                genderCategory = GENDER_CATEGORY.MALE;
            }
            else if (gender.equalsIgnoreCase(FEMALE_TAG))
            {
                genderCategory = GENDER_CATEGORY.FEMALE;
            }
        }

        return genderCategory;
    }


    /**
     * Formats with the same pattern the parser accepts, e.g. a Date for 5 March 1990 gives "Mar
     * 05, 1990", so dateOfBirthBuildFromToString can read the result back. It returns null when no
     * birthday is set.
     */
    public String dateOfBirthToString()
    {
        String date = null;
        if (birthday != null)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_OF_BIRTH_FORMAT, Locale.US);
            date = dateFormat.format(birthday);
        }
        return date;
    }


    @Override
    public int describeContents()
    {
        // No file descriptors are written to the Parcel, so no content flags are reported.
        return 0;
    }


    /**
     * Returns the uppercase tag for MALE or FEMALE and an empty string for NONE or a null gender.
     * genderBuildFromString therefore maps the result back to the same category, except that null
     * becomes NONE.
     */
    public String genderToString()
    {
        String gender = "";
        if (this.gender == GENDER_CATEGORY.MALE)
        {
            gender = MALE_TAG;
        }
        else if (this.gender == GENDER_CATEGORY.FEMALE)
        {
            gender = FEMALE_TAG;
        }
        return gender;
    }


    public String getAddress2()
    {
        return address2;
    }


    public Date getBirthday()
    {
        return birthday;
    }


    public String getCity()
    {
        return city;
    }


    public String getCountry()
    {
        return country;
    }


    public String getDisplayName()
    {
        return displayName;
    }


    public String getEmail()
    {
        return email;
    }


    public String getFirstName()
    {
        return firstName;
    }


    public GENDER_CATEGORY getGender()
    {
        return gender;
    }


    public String getLastName()
    {
        return lastName;
    }


    public String getPhoneNumber()
    {
        return phoneNumber;
    }


    public String getProfilePhoto()
    {
        return profilePhoto;
    }


    public String getState()
    {
        return state;
    }


    public String getStreet()
    {
        return street;
    }


    public long getUserId()
    {
        return userId;
    }


    public String getZip()
    {
        return zip;
    }


    public void setAddress2(String address2)
    {
        this.address2 = address2;
    }


    public void setBirthday(Date birthday)
    {
        this.birthday = birthday;
    }


    public void setCity(String city)
    {
        this.city = city;
    }


    public void setCountry(String country)
    {
        this.country = country;
    }


    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }


    public void setEmail(String email)
    {
        this.email = email;
    }


    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }


    public void setGender(GENDER_CATEGORY gender)
    {
        this.gender = gender;
    }


    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }


    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }


    public void setProfilePhoto(String profilePhoto)
    {
        this.profilePhoto = profilePhoto;
    }


    public void setState(String state)
    {
        this.state = state;
    }


    public void setStreet(String street)
    {
        this.street = street;
    }


    public void setUserId(long userId)
    {
        this.userId = userId;
    }


    public void setZip(String zip)
    {
        this.zip = zip;
    }


    /**
     * Writes userId, then each field as a 0/1 flag followed by its value only when the flag is 1.
     * The order must match the Parcel constructor exactly, or every later field would be read from
     * the wrong position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeLong(userId);

        // Strings count as absent when null or empty, so an empty string does not survive the
        // round trip and comes back as null.
        if (TextUtils.isEmpty(profilePhoto))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(profilePhoto);
        }

        if (TextUtils.isEmpty(displayName))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(displayName);
        }

        if (TextUtils.isEmpty(firstName))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(firstName);
        }

        if (TextUtils.isEmpty(lastName))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(lastName);
        }

        // The birthday is written as epoch milliseconds.
        if (birthday == null)
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeLong(birthday.getTime());
        }

        if (TextUtils.isEmpty(email))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(email);
        }

        // Gender is checked only for null; NONE is written with flag 1 followed by its ordinal 0.
        if (gender == null)
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeInt(gender.ordinal());
        }

        if (TextUtils.isEmpty(phoneNumber))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(phoneNumber);
        }

        if (TextUtils.isEmpty(street))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(street);
        }

        if (TextUtils.isEmpty(address2))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(address2);
        }

        if (TextUtils.isEmpty(city))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(city);
        }

        if (TextUtils.isEmpty(state))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(state);
        }

        if (TextUtils.isEmpty(zip))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(zip);
        }

        if (TextUtils.isEmpty(country))
        {
            parcel.writeInt(0);
        }
        else
        {
            parcel.writeInt(1);
            parcel.writeString(country);
        }
    }


    /**
     * The constant order fixes the ordinals written to Parcels; adding or reordering constants
     * changes how that Parcel data is read back.
     */
    public enum GENDER_CATEGORY
    {
        NONE, MALE, FEMALE
    }
}
