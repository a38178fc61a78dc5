/*
 * Reads and writes a BgAlbum as a JSON object with LoganSquare's streaming JsonMapper. parse walks
 * the fields of one object and hands each value to parseField. Cover and each photo_set entry go
 * to the mappers of those classes, which read from the same parser position. serialize writes the
 * same keys, leaving out null references.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;

public final class BgAlbum$$JsonObjectMapper extends JsonMapper<BgAlbum> {
  private static final JsonMapper<BgAlbum.Cover> COVER_MAPPER = LoganSquare.mapperFor(BgAlbum.Cover.class);
  private static final JsonMapper<BgAlbum.PhotoSet> PHOTOSET_MAPPER = LoganSquare.mapperFor(BgAlbum.PhotoSet.class);

  @Override
  public BgAlbum parse(JsonParser jsonParser) throws IOException {
    BgAlbum instance = new BgAlbum();
    // A parser that has not been advanced yet has no current token, so it is moved to the first
    // one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // skipChildren moves past the whole value when it is an array, so the caller resumes after
      // it; null marks input that is not an object.
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name; nextToken moves to that field's value, which parseField
    // then reads.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // skipChildren jumps past an object or array value that parseField did not read, such as an
      // unknown key with a nested value. After a scalar, or a value that was fully read, it does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(BgAlbum instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("name".equals(fieldName)) {
      // A JSON null, object or array yields null here; number and boolean values are turned into
      // text.
      instance.name = jsonParser.getValueAsString((String) null);
    } else if ("cover".equals(fieldName)) {
      // A value that is not an object leaves cover null.
      instance.cover = COVER_MAPPER.parse(jsonParser);
    } else if ("photo_set".equals(fieldName)) {
      // A non-array value leaves the list null; null entries are dropped.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<BgAlbum.PhotoSet> collection = new ArrayList<BgAlbum.PhotoSet>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is parsed from its own first token. Elements that are not objects give
          // null and are left out, so the list can be shorter than the JSON array.
          BgAlbum.PhotoSet value = PHOTOSET_MAPPER.parse(jsonParser);
          if (value != null) {
            collection.add(value);
          }
        }
        instance.photoSet = collection;
      } else {
        instance.photoSet = null;
      }
    } else if ("inner".equals(fieldName)) {
      // getValueAsBoolean gives false for null or unconvertible values.
      instance.inner = jsonParser.getValueAsBoolean();
    } else if ("downloaded".equals(fieldName)) {
      instance.downloaded = jsonParser.getValueAsBoolean();
    } else if ("current_photo_set_id".equals(fieldName)) {
      instance.currentPhotoSetId = jsonParser.getValueAsString((String) null);
    } else if ("current_wallpaper_id".equals(fieldName)) {
      instance.currentWallpaperId = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(BgAlbum object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.cover != null) {
      jsonGenerator.writeFieldName("cover");
      // true makes the nested mapper write its own braces after the field name.
      COVER_MAPPER.serialize(object.cover, jsonGenerator, true);
    }
    if (object.photoSet != null) {
      jsonGenerator.writeFieldName("photo_set");
      jsonGenerator.writeStartArray();
      for (BgAlbum.PhotoSet element : object.photoSet) {
        if (element != null) {
          PHOTOSET_MAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // The booleans are always written, even when false.
    jsonGenerator.writeBooleanField("inner", object.inner);
    jsonGenerator.writeBooleanField("downloaded", object.downloaded);
    if (object.currentPhotoSetId != null) {
      jsonGenerator.writeStringField("current_photo_set_id", object.currentPhotoSetId);
    }
    if (object.currentWallpaperId != null) {
      jsonGenerator.writeStringField("current_wallpaper_id", object.currentWallpaperId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
