/*
 * Reads and writes one Gif.Media rendition as an object with "url" and "fileSize". The Gif mapper
 * calls it for each rendition key with the parser already on the value, so parse does not move
 * past a current token.
 */
package com.bralerix.model.keyboard.gif;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class Gif$Media$$JsonObjectMapper extends JsonMapper<Gif.Media> {
  @Override
  public Gif.Media parse(JsonParser jsonParser) throws IOException {
    Gif.Media instance = new Gif.Media();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null rendition ends here as a null Media.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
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
  public void parseField(Gif.Media instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString((String) null);
    } else if ("fileSize".equals(fieldName)) {
      // A missing or non-numeric fileSize reads as 0.
      instance.fileSize = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(Gif.Media object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    // fileSize is always written, so a rendition that was read without it comes back with
    // "fileSize":0.
    jsonGenerator.writeNumberField("fileSize", object.fileSize);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
