/*
 * Reads and writes the server's album list object, a single "bg_album_list" array of albums. Each
 * element is handed to the BgAlbum mapper at its first token. The reading loop and the skipping of
 * unknown keys follow the same steps as the other mappers.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;

public final class BgAlbum$BgAlbumList$$JsonObjectMapper extends JsonMapper<BgAlbum.BgAlbumList> {
  /**
   * All album elements are read and written through this one shared mapper.
   */
  private static final JsonMapper<BgAlbum> BGALBUM_MAPPER = LoganSquare.mapperFor(BgAlbum.class);

  @Override
  public BgAlbum.BgAlbumList parse(JsonParser jsonParser) throws IOException {
    BgAlbum.BgAlbumList instance = new BgAlbum.BgAlbumList();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Input that is not an object is skipped whole and answered with null.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the nested value of any key other than bg_album_list, so the loop stays on field
      // names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(BgAlbum.BgAlbumList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("bg_album_list".equals(fieldName)) {
      // A non-array value leaves the list null; null entries are dropped.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<BgAlbum> collection = new ArrayList<BgAlbum>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Elements that are not objects come back null and are not added.
          BgAlbum value = BGALBUM_MAPPER.parse(jsonParser);
          if (value != null) {
            collection.add(value);
          }
        }
        instance.bgAlbumList = collection;
      } else {
        // For example, "bg_album_list": null or a string sets the list to null rather than to an
        // empty list.
        instance.bgAlbumList = null;
      }
    }
  }

  @Override
  public void serialize(BgAlbum.BgAlbumList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null list writes no key at all; an empty list writes an empty array.
    if (object.bgAlbumList != null) {
      jsonGenerator.writeFieldName("bg_album_list");
      jsonGenerator.writeStartArray();
      for (BgAlbum element : object.bgAlbumList) {
        if (element != null) {
          // Null elements are skipped, so the written array can be shorter than the list.
          BGALBUM_MAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
