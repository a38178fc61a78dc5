/*
 * Maps a LocalGif to and from a flat JSON object with four URL strings ("gifSourceUrl", "gifUrl",
 * "mp4Url", "preViewUrl") and two integer sizes ("gifSize", "mp4Size"). The JSON keys match the
 * field names exactly. parse passes each key to parseField and skips the values of any other keys.
 * serialize always writes the sizes and writes each URL only when it is non-null.
 */
package com.bralerix.model.keyboard;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class LocalGif$$JsonObjectMapper extends JsonMapper<LocalGif> {
  @Override
  public LocalGif parse(JsonParser jsonParser) throws IOException {
    LocalGif instance = new LocalGif();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Non-object input, JSON null included, gives null.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over object or array values under unknown keys, and does nothing after the scalar
      // keys parseField reads.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(LocalGif instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("gifSize".equals(fieldName)) {
      // getValueAsInt turns a numeric string such as "2048" into 2048 and gives 0 for null or
      // values that are not numbers.
      instance.gifSize = jsonParser.getValueAsInt();
    } else if ("gifSourceUrl".equals(fieldName)) {
      instance.gifSourceUrl = jsonParser.getValueAsString((String) null);
    } else if ("gifUrl".equals(fieldName)) {
      instance.gifUrl = jsonParser.getValueAsString((String) null);
    } else if ("mp4Size".equals(fieldName)) {
      instance.mp4Size = jsonParser.getValueAsInt();
    } else if ("mp4Url".equals(fieldName)) {
      instance.mp4Url = jsonParser.getValueAsString((String) null);
    } else if ("preViewUrl".equals(fieldName)) {
      // The key must match "preViewUrl" exactly, including case; "previewUrl" would be ignored.
      instance.preViewUrl = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(LocalGif object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Sizes are always written, as 0 when unset, so parsing the output always sets both sizes.
    jsonGenerator.writeNumberField("gifSize", object.gifSize);
    if (object.gifSourceUrl != null) {
      jsonGenerator.writeStringField("gifSourceUrl", object.gifSourceUrl);
    }
    if (object.gifUrl != null) {
      jsonGenerator.writeStringField("gifUrl", object.gifUrl);
    }
    jsonGenerator.writeNumberField("mp4Size", object.mp4Size);
    if (object.mp4Url != null) {
      jsonGenerator.writeStringField("mp4Url", object.mp4Url);
    }
    if (object.preViewUrl != null) {
      jsonGenerator.writeStringField("preViewUrl", object.preViewUrl);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
