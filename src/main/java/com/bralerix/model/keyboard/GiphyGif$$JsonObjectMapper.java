/*
 * Maps a GiphyGif to and from a JSON object with the keys "id" and "type" and a nested "images"
 * object, which is handed to the GiphyGifImages mapper. parse loops over the keys and passes each
 * to parseField. serialize writes only the non-null fields, in the order id, images, type.
 */
package com.bralerix.model.keyboard;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class GiphyGif$$JsonObjectMapper extends JsonMapper<GiphyGif> {
  private static final JsonMapper<GiphyGif.GiphyGifImages> COM_QISI_MODEL_KEYBOARD_GIPHYGIF_GIPHYGIFIMAGES__JSONOBJECTMAPPER = LoganSquare.mapperFor(GiphyGif.GiphyGifImages.class);

  @Override
  public GiphyGif parse(JsonParser jsonParser) throws IOException {
    GiphyGif instance = new GiphyGif();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or any other non-object value makes the whole result null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips nested values under unknown keys. After "images", the nested mapper has already left
      // the parser on that object's closing token.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GiphyGif instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      // JSON null gives null here, and so does an object or array. A number or boolean is returned
      // as its text.
      instance.id = jsonParser.getValueAsString((String) null);
    } else if ("images".equals(fieldName)) {
      // If "images" is not an object, the nested mapper returns null and the field is set to null.
      instance.images = COM_QISI_MODEL_KEYBOARD_GIPHYGIF_GIPHYGIFIMAGES__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("type".equals(fieldName)) {
      instance.type = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(GiphyGif object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.images != null) {
      jsonGenerator.writeFieldName("images");
      // true makes the nested mapper open and close its own object after the field name.
      COM_QISI_MODEL_KEYBOARD_GIPHYGIF_GIPHYGIFIMAGES__JSONOBJECTMAPPER.serialize(object.images, jsonGenerator, true);
    }
    if (object.type != null) {
      jsonGenerator.writeStringField("type", object.type);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
