/*
 * Jackson serializer for Date fields that hands each date to IsoDateUtils.formatDate.
 */
package com.pelvivio.runner.dataset.retrofit.jsonutils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Date;

/**
 * Writes a Date in the servers' ISO 8601 form (IsoDateUtils.formatDate, UTC).
 */
public class ISO8601TimeSerializer extends JsonSerializer<Date> {
    @Override
    public void serialize(Date value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // The formatted text is written as a JSON string, not as a number of milliseconds.
        gen.writeString(IsoDateUtils.formatDate(value));
    }
}
