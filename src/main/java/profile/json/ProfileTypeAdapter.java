package profile.json;

import com.pelvivio.consumer.passport.Profile;
import com.pelvivio.consumer.passport.service.MobileUser;
import com.pelvivio.consumer.passport.service.PrimaryUser;

import de.g_2;
import de.h_2;
import de.i_2;
import de.m_2;
import de.n_2;

import java.lang.reflect.Type;

import ni.k_2;

/**
 * Picks the concrete Profile type from which keys the JSON object contains.
 */
public final class ProfileTypeAdapter implements h_2, n_2 {
    @Override
    public i_2 b(Object src, Type typeOfSrc, m_2 context) {
        // The cast throws ClassCastException for anything that is not a Profile.
        return this.serializeProfile((Profile) src, typeOfSrc, context);
    }

    @Override
    public Profile a(i_2 json, Type typeOfT, g_2 context) {
        k_2.f(json, "json");
        k_2.f(typeOfT, "typeOfT");
        k_2.f(context, "context");
        de.k_2 jsonObject = json.j();
        // This key is checked first, so an object with both enterprisePersonUuid and friendSharing
        // becomes a PrimaryUser.
        if (jsonObject.v("enterprisePersonUuid")) {
            String firstName = jsonObject.t("firstName").m();
            k_2.e(firstName, "jsonObject.get(\"firstName\").asString");
            String lastName = jsonObject.t("lastName").m();
            k_2.e(lastName, "jsonObject.get(\"lastName\").asString");
            String emailAddress = jsonObject.t("emailAddress").m();
            k_2.e(emailAddress, "jsonObject.get(\"emailAddress\").asString");
            String personUuid = jsonObject.t("enterprisePersonUuid").m();
            k_2.e(personUuid, "jsonObject.get(\"enterprisePersonUuid\").asString");
            return (new PrimaryUser(firstName, lastName, emailAddress, personUuid));
        } else if (jsonObject.v("friendSharing")) {
            String displayName = jsonObject.t("displayName").m();
            k_2.e(displayName, "jsonObject.get(\"displayName\").asString");
            String firstName = jsonObject.t("firstName").m();
            k_2.e(firstName, "jsonObject.get(\"firstName\").asString");
            int friendSharing = jsonObject.t("friendSharing").g();
            String lastName = jsonObject.t("lastName").m();
            k_2.e(lastName, "jsonObject.get(\"lastName\").asString");
            String pictureUrl = jsonObject.t("pictureUrl").m();
            boolean isPublic = jsonObject.t("public").c();
            long userId = jsonObject.t("userId").l();
            int userSharing = jsonObject.t("userSharing").g();
            i_2 typeJson = jsonObject.t("userType");
            String userType;
            // Of all the fields, only userType is treated as optional. When it is absent it
            // becomes null.
            if (typeJson != null) {
                userType = typeJson.m();
            } else {
                userType = null;
            }

            return new MobileUser(displayName, firstName, friendSharing, lastName, pictureUrl,
                    isPublic, userId, userSharing, userType);
        } else {
            // An object with neither key is rejected.
            throw new IllegalArgumentException("Unspecified class deserializer for " + json);
        }
    }

    /**
     * Serializes with the concrete class as the declared type. MobileUser is tested first.
     */
    public i_2 serializeProfile(Profile src, Type typeOfSrc, m_2 context) {
        k_2.f(src, "src");
        k_2.f(typeOfSrc, "typeOfSrc");
        k_2.f(context, "context");
        if (src instanceof MobileUser) {
            i_2 serialized = context.a(src, MobileUser.class);
            k_2.e(serialized, "context.serialize(src, MobileUser::class.java)");
            return serialized;
        } else if (src instanceof PrimaryUser) {
            i_2 serialized = context.a(src, PrimaryUser.class);
            k_2.e(serialized, "context.serialize(src, PrimaryUser::class.java)");
            return serialized;
        } else {
            // Any other Profile subtype is rejected, and the message names its class.
            throw new IllegalArgumentException("Unspecified class serializer for " + src.getClass().getName());
        }
    }
}
