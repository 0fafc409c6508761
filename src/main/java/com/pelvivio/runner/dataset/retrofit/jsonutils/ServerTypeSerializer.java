/*
 * Jackson serializer for String fields that rewrites one type value on its way to the server and
 * writes every other value unchanged.
 */
package com.pelvivio.runner.dataset.retrofit.jsonutils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class ServerTypeSerializer extends JsonSerializer<String> {

    @Override
    public void serialize(String value, JsonGenerator generator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
        // "badge-frequency" is sent to the server as "badge-weekly"; other values pass through
        if ("badge-frequency".equalsIgnoreCase(value)) {
            // The match ignores case, so "BADGE-FREQUENCY" is also sent as "badge-weekly".
            generator.writeString("badge-weekly");
        } else {
            generator.writeString(value);
        }
    }
}
