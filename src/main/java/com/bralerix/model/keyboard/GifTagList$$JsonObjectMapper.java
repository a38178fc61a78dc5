/*
 * Reads and writes a GifTagList as a JSON object whose one known key, "tag", holds an array of
 * GifTag objects kept in the gifTagList field. parse steps through the object's keys and lets
 * parseField handle each value. serialize writes the same "tag" key, so the two round-trip.
 */
package com.bralerix.model.keyboard;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.model.keyboard.gif.GifTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GifTagList$$JsonObjectMapper extends JsonMapper<GifTagList> {
  private static final JsonMapper<GifTag> COM_QISI_MODEL_KEYBOARD_GIFTAG__JSONOBJECTMAPPER = LoganSquare.mapperFor(GifTag.class);

  @Override
  public GifTagList parse(JsonParser jsonParser) throws IOException {
    GifTagList instance = new GifTagList();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object input, JSON null included, returns null. skipChildren first steps over an
    // array or object so the outer parser stays aligned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over objects or arrays under keys other than "tag". After a consumed "tag" array the
      // parser already sits on its closing token, so nothing moves.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GifTagList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("tag".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<GifTag> tags = new ArrayList<GifTag>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is parsed by the shared GifTag mapper. An element that is not an object
          // becomes a null entry in the list.
          GifTag tag = COM_QISI_MODEL_KEYBOARD_GIFTAG__JSONOBJECTMAPPER.parse(jsonParser);
          tags.add(tag);
        }
        instance.gifTagList = tags;
      } else {
        instance.gifTagList = null;
      }
    }
  }

  @Override
  public void serialize(GifTagList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<GifTag> gifTagList = object.gifTagList;
    // A null list writes no "tag" key at all, while an empty list writes "tag":[]. Null entries
    // are dropped from the array.
    if (gifTagList != null) {
      jsonGenerator.writeFieldName("tag");
      jsonGenerator.writeStartArray();
      for (GifTag tag : gifTagList) {
        if (tag != null) {
          COM_QISI_MODEL_KEYBOARD_GIFTAG__JSONOBJECTMAPPER.serialize(tag, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
