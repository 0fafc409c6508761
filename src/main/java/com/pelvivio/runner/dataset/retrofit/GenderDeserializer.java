/*
 * Reads the current JSON token's text and maps it to a Gender, matching "MALE" or "FEMALE" without
 * regard to case.
 */
package com.pelvivio.runner.dataset.retrofit;

import android.text.TextUtils;

import com.pelvivio.runner.pojo.Gender;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * This is the class to deserialize gender info from the BE
 */
public class GenderDeserializer extends JsonDeserializer<Gender> {
  @Override
  public Gender deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
    String v = p.getText();
    // NONE is the default, so empty or null text and any other value, such as "other", come back
    // as NONE rather than failing.
    Gender gender = Gender.NONE;
    if (!TextUtils.isEmpty(v)) {
      if (v.equalsIgnoreCase("MALE")) {
        gender = Gender.MALE;
      } else if (v.equalsIgnoreCase("FEMALE")) {
        gender = Gender.FEMALE;
      }
    }
    return gender;
  }
}
