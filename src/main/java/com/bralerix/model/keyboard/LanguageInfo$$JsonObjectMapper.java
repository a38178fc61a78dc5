/*
 * Maps a LanguageInfo to and from a JSON object whose keys partly differ from the Java field
 * names. "name" fills languageName, "layout" fills layouts and "ascii" fills isAscii, while
 * "check_value", "download_url", "extra", "locale" and "version" go to their matching fields.
 * parse sends each key to parseField. serialize writes the same keys, leaving out null strings but
 * always writing the boolean and the int. The LanguageList mapper uses this one for each entry of
 * "subtype_list".
 */
package com.bralerix.model.keyboard;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class LanguageInfo$$JsonObjectMapper extends JsonMapper<LanguageInfo> {
  @Override
  public LanguageInfo parse(JsonParser jsonParser) throws IOException {
    LanguageInfo instance = new LanguageInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input, JSON null included, returns null, and the LanguageList mapper then stores
    // that null in its array.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over object or array values under unknown keys. Every known key here is a scalar, so
      // for those keys this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(LanguageInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("check_value".equals(fieldName)) {
      instance.checkValue = jsonParser.getValueAsString((String) null);
    } else if ("download_url".equals(fieldName)) {
      instance.downloadUrl = jsonParser.getValueAsString((String) null);
    } else if ("extra".equals(fieldName)) {
      instance.extra = jsonParser.getValueAsString((String) null);
    } else if ("ascii".equals(fieldName)) {
      // getValueAsBoolean gives false when the value cannot be read as a boolean, such as JSON
      // null. A nonzero integer reads as true.
      instance.isAscii = jsonParser.getValueAsBoolean();
    } else if ("name".equals(fieldName)) {
      instance.languageName = jsonParser.getValueAsString((String) null);
    } else if ("layout".equals(fieldName)) {
      // The raw layout string is stored as it is. LanguageInfo splits it on semicolons and commas
      // later, when its layout getters are called.
      instance.layouts = jsonParser.getValueAsString((String) null);
    } else if ("locale".equals(fieldName)) {
      instance.locale = jsonParser.getValueAsString((String) null);
    } else if ("version".equals(fieldName)) {
      // A numeric string such as "3" gives 3. JSON null or text that is not a number gives 0.
      instance.version = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(LanguageInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.checkValue != null) {
      jsonGenerator.writeStringField("check_value", object.checkValue);
    }
    if (object.downloadUrl != null) {
      jsonGenerator.writeStringField("download_url", object.downloadUrl);
    }
    if (object.extra != null) {
      jsonGenerator.writeStringField("extra", object.extra);
    }
    // Written even when false, so a round trip never loses the key. The same goes for version
    // below, which is written as 0 when unset.
    jsonGenerator.writeBooleanField("ascii", object.isAscii);
    if (object.languageName != null) {
      jsonGenerator.writeStringField("name", object.languageName);
    }
    if (object.layouts != null) {
      jsonGenerator.writeStringField("layout", object.layouts);
    }
    if (object.locale != null) {
      jsonGenerator.writeStringField("locale", object.locale);
    }
    jsonGenerator.writeNumberField("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
