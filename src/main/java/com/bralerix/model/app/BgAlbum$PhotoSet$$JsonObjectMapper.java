/*
 * Reads and writes a BgAlbum.PhotoSet: an id plus two nested Photo objects under keyboard_bg and
 * wallpaper. Both nested values go through one shared Photo mapper. It reads from the value token
 * that parse has already moved to, and on writing it adds its own braces.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class BgAlbum$PhotoSet$$JsonObjectMapper extends JsonMapper<BgAlbum.PhotoSet> {
  /**
   * Used for both keyboard_bg and wallpaper.
   */
  private static final JsonMapper<BgAlbum.Photo> PHOTO_MAPPER = LoganSquare.mapperFor(BgAlbum.Photo.class);

  @Override
  public BgAlbum.PhotoSet parse(JsonParser jsonParser) throws IOException {
    BgAlbum.PhotoSet instance = new BgAlbum.PhotoSet();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Input that is not an object is skipped whole and answered with null; the album mapper
      // leaves such entries out of its list.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past any nested value parseField did not read, keeping the loop on field names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(BgAlbum.PhotoSet instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString((String) null);
    } else if ("keyboard_bg".equals(fieldName)) {
      // A JSON null or a value that is not an object leaves the photo null.
      instance.keyboardBg = PHOTO_MAPPER.parse(jsonParser);
    } else if ("wallpaper".equals(fieldName)) {
      instance.wallpaper = PHOTO_MAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(BgAlbum.PhotoSet object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    // A missing photo writes no key, so a set without a wallpaper comes back with a null
    // wallpaper.
    if (object.keyboardBg != null) {
      jsonGenerator.writeFieldName("keyboard_bg");
      PHOTO_MAPPER.serialize(object.keyboardBg, jsonGenerator, true);
    }
    if (object.wallpaper != null) {
      jsonGenerator.writeFieldName("wallpaper");
      PHOTO_MAPPER.serialize(object.wallpaper, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
