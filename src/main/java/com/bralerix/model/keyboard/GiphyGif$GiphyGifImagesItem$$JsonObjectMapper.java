/*
 * Maps GiphyGif.GiphyGifImagesItem to and from a flat JSON object of four text fields: "height",
 * "size", "url" and "width". All four are held as strings, so a numeric value in the input is read
 * as its text and written back as a JSON string. The parse loop passes each key to parseField and
 * skips the values of other keys. serialize leaves out any field that is null.
 */
package com.bralerix.model.keyboard;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class GiphyGif$GiphyGifImagesItem$$JsonObjectMapper extends JsonMapper<GiphyGif.GiphyGifImagesItem> {
  @Override
  public GiphyGif.GiphyGifImagesItem parse(JsonParser jsonParser) throws IOException {
    GiphyGif.GiphyGifImagesItem instance = new GiphyGif.GiphyGifImagesItem();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input, JSON null included, gives null for the whole item.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips objects or arrays under keys that are not listed. For the four scalar keys this does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GiphyGif.GiphyGifImagesItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("height".equals(fieldName)) {
      // For example, "height": 200 is stored as "200" and later written back as "height":"200".
      // JSON null stores null.
      instance.height = jsonParser.getValueAsString((String) null);
    } else if ("size".equals(fieldName)) {
      instance.size = jsonParser.getValueAsString((String) null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString((String) null);
    } else if ("width".equals(fieldName)) {
      instance.width = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(GiphyGif.GiphyGifImagesItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out rather than written as JSON null, so parsing the output leaves
    // those fields untouched.
    if (object.height != null) {
      jsonGenerator.writeStringField("height", object.height);
    }
    if (object.size != null) {
      jsonGenerator.writeStringField("size", object.size);
    }
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (object.width != null) {
      jsonGenerator.writeStringField("width", object.width);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
