/*
 * Maps a LanguageList to and from a JSON object with an integer "version" and a "subtype_list"
 * array of language entries, each handed to the LanguageInfo mapper. Entries are gathered into an
 * ArrayList while parsing and then copied into the LanguageInfo array held by the languageList
 * field. serialize writes the list only when it is non-null but always writes version.
 */
package com.bralerix.model.keyboard;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;

public final class LanguageList$$JsonObjectMapper extends JsonMapper<LanguageList> {
  private static final JsonMapper<LanguageInfo> COM_QISI_MODEL_KEYBOARD_LANGUAGEINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(LanguageInfo.class);

  @Override
  public LanguageList parse(JsonParser jsonParser) throws IOException {
    LanguageList instance = new LanguageList();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Non-object input gives null for the whole list.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(LanguageList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("subtype_list".equals(fieldName)) {
      // An explicit JSON null or any non-array value sets languageList to null. An empty array
      // gives a zero-length array, not null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<LanguageInfo> languages = new ArrayList<LanguageInfo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          LanguageInfo info = COM_QISI_MODEL_KEYBOARD_LANGUAGEINFO__JSONOBJECTMAPPER.parse(jsonParser);
          // An entry that is not an object parses to null and keeps its slot in the array, so
          // readers must allow null elements.
          languages.add(info);
        }
        // The array is sized from the collected list, so its length equals the number of elements
        // in the JSON array.
        instance.languageList = languages.toArray(new LanguageInfo[languages.size()]);
      } else {
        instance.languageList = null;
      }
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(LanguageList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    LanguageInfo[] languageList = object.languageList;
    if (languageList != null) {
      jsonGenerator.writeFieldName("subtype_list");
      jsonGenerator.writeStartArray();
      for (LanguageInfo info : languageList) {
        // Null entries are skipped on output, so a round trip drops them and shortens the array.
        if (info != null) {
          COM_QISI_MODEL_KEYBOARD_LANGUAGEINFO__JSONOBJECTMAPPER.serialize(info, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Always written, as 0 when version was never set or was read from a value that is not a
    // number.
    jsonGenerator.writeNumberField("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
