/*
 * Gson adapter that reads and writes Profile values as one of two concrete types. Deserialization
 * picks the subtype from which distinguishing key the JSON object holds, then reads that type's
 * fields by name. Serialization enters through serialize, which forwards to serializeProfile, and
 * that method hands the object back to the Gson context under its concrete class.
 */
package profile.json;

import com.pelvivio.consumer.passport.Profile;
import com.pelvivio.consumer.passport.service.MobileUser;
import com.pelvivio.consumer.passport.service.PrimaryUser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileTypeAdapter implements JsonDeserializer, JsonSerializer {
    /**
     * The cast is unchecked, so a non-Profile object throws ClassCastException before
     * serializeProfile's null checks run.
     */
    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return this.serializeProfile((Profile) src, typeOfSrc, context);
    }

    /**
     * getAsJsonObject throws IllegalStateException when the element is not a JSON object, such as
     * an array or a primitive.
     */
    @Override
    public Profile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");
        JsonObject jsonObject = json.getAsJsonObject();
        // enterprisePersonUuid is tested first, so an object that also has friendSharing still
        // becomes a PrimaryUser.
        if (jsonObject.has("enterprisePersonUuid")) {
            // Every field read here is required: a missing key makes get return null and the
            // following getAs call throws NullPointerException.
            String firstName = jsonObject.get("firstName").getAsString();
            Intrinsics.checkNotNullExpressionValue(firstName, "jsonObject.get(\"firstName\").asString");
            String lastName = jsonObject.get("lastName").getAsString();
            Intrinsics.checkNotNullExpressionValue(lastName, "jsonObject.get(\"lastName\").asString");
            String emailAddress = jsonObject.get("emailAddress").getAsString();
            Intrinsics.checkNotNullExpressionValue(emailAddress, "jsonObject.get(\"emailAddress\").asString");
            String personUuid = jsonObject.get("enterprisePersonUuid").getAsString();
            Intrinsics.checkNotNullExpressionValue(personUuid, "jsonObject.get(\"enterprisePersonUuid\").asString");
            return (new PrimaryUser(firstName, lastName, emailAddress, personUuid));
        } else if (jsonObject.has("friendSharing")) {
            String displayName = jsonObject.get("displayName").getAsString();
            Intrinsics.checkNotNullExpressionValue(displayName, "jsonObject.get(\"displayName\").asString");
            String firstName = jsonObject.get("firstName").getAsString();
            Intrinsics.checkNotNullExpressionValue(firstName, "jsonObject.get(\"firstName\").asString");
            // Gson converts primitives, so a string value "3" still reads as 3, while a
            // non-numeric string throws NumberFormatException.
            int friendSharing = jsonObject.get("friendSharing").getAsInt();
            String lastName = jsonObject.get("lastName").getAsString();
            Intrinsics.checkNotNullExpressionValue(lastName, "jsonObject.get(\"lastName\").asString");
            String pictureUrl = jsonObject.get("pictureUrl").getAsString();
            boolean isPublic = jsonObject.get("public").getAsBoolean();
            long userId = jsonObject.get("userId").getAsLong();
            int userSharing = jsonObject.get("userSharing").getAsInt();
            // userType is the only optional field here: an absent key leaves it null instead of
            // throwing.
            JsonElement typeJson = jsonObject.get("userType");
            String userType;
            if (typeJson != null) {
                userType = typeJson.getAsString();
            } else {
                userType = null;
            }

            return new MobileUser(displayName, firstName, friendSharing, lastName, pictureUrl,
                    isPublic, userId, userSharing, userType);
        } else {
            // JSON with neither distinguishing key is rejected, and the message embeds the whole
            // element's text.
            throw new IllegalArgumentException("Unspecified class deserializer for " + json);
        }
    }

    public JsonElement serializeProfile(Profile src, Type typeOfSrc, JsonSerializationContext context) {
        Intrinsics.checkNotNullParameter(src, "src");
        Intrinsics.checkNotNullParameter(typeOfSrc, "typeOfSrc");
        Intrinsics.checkNotNullParameter(context, "context");
        // Passing the concrete class makes the context serialize with whatever is registered for
        // that class rather than for the declared Profile type.
        if (src instanceof MobileUser) {
            JsonElement serialized = context.serialize(src, MobileUser.class);
            Intrinsics.checkNotNullExpressionValue(serialized, "context.serialize(src, MobileUser::class.java)");
            return serialized;
        } else if (src instanceof PrimaryUser) {
            JsonElement serialized = context.serialize(src, PrimaryUser.class);
            Intrinsics.checkNotNullExpressionValue(serialized, "context.serialize(src, PrimaryUser::class.java)");
            return serialized;
        } else {
            // Any other Profile implementation is rejected, named by its runtime class.
            throw new IllegalArgumentException("Unspecified class serializer for " + src.getClass().getName());
        }
    }
}
