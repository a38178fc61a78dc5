/*
 * Maps a page of GIFs: a JSON object whose "resources" array holds Gif objects, each parsed and
 * written through the Gif mapper. parse steps through the keys of the page object, parseField
 * builds the list element by element, and serialize writes the array back.
 */
package com.bralerix.model.keyboard.gif;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Gif$GifList$$JsonObjectMapper extends JsonMapper<Gif.GifList> {
  private static final JsonMapper<Gif> GIF__JSONOBJECTMAPPER = LoganSquare.mapperFor(Gif.class);

  @Override
  public Gif.GifList parse(JsonParser jsonParser) throws IOException {
    Gif.GifList instance = new Gif.GifList();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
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
  public void parseField(Gif.GifList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("resources".equals(fieldName)) {
      // Only an array fills resources; any other value, JSON null included, leaves the field null
      // rather than empty.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Gif> collection = new ArrayList<Gif>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is parsed where the parser stands, and an element that is not an object
          // is added as null: [{...}, null] gives two entries, the second of them null.
          collection.add(GIF__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.resources = collection;
      } else {
        instance.resources = null;
      }
    }
  }

  @Override
  public void serialize(Gif.GifList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Gif> resourcesList = object.resources;
    if (resourcesList != null) {
      jsonGenerator.writeFieldName("resources");
      jsonGenerator.writeStartArray();
      for (Gif element : resourcesList) {
        // Null entries are dropped on output, so a list read from [{...}, null] is written back
        // with one element.
        if (element != null) {
          GIF__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
