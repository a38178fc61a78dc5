/*
 * Maps the tag-list answer: an object whose "tag" array holds GifTag objects. parse walks the
 * outer object, parseField gathers the array through the shared GifTag mapper, and serialize
 * writes the array back under the same key. This is the payload type that the gif/tags requests
 * unwrap from ResultData.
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

public final class GifTag$GifTagList$$JsonObjectMapper extends JsonMapper<GifTag.GifTagList> {
  /**
   * Fetched once per class load from LoganSquare's registry and reused for every element.
   */
  private static final JsonMapper<GifTag> GIFTAG__JSONOBJECTMAPPER = LoganSquare.mapperFor(GifTag.class);

  @Override
  public GifTag.GifTagList parse(JsonParser jsonParser) throws IOException {
    GifTag.GifTagList instance = new GifTag.GifTagList();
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
  public void parseField(GifTag.GifTagList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("tag".equals(fieldName)) {
      // A "tag" value that is not an array, such as null or a single object, sets tagList to null
      // instead of an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<GifTag> collection = new ArrayList<GifTag>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element's parse leaves the parser on that element's closing token, so the next
          // nextToken reaches the following element or END_ARRAY.
          collection.add(GIFTAG__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.tagList = collection;
      } else {
        instance.tagList = null;
      }
    }
  }

  @Override
  public void serialize(GifTag.GifTagList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<GifTag> tagListList = object.tagList;
    if (tagListList != null) {
      jsonGenerator.writeFieldName("tag");
      jsonGenerator.writeStartArray();
      for (GifTag element : tagListList) {
        if (element != null) {
          GIFTAG__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
