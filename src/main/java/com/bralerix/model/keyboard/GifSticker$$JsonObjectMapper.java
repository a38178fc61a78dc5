/*
 * Converts a GifSticker to and from a JSON object holding two arrays, "gifList" and "stickerList",
 * and hands each array element to the mapper for Gif or OnlineStickerObject. parse walks the
 * object key by key and passes each value to parseField, which holds the per-key handling.
 * serialize writes the same keys back, so its output can be read by parse. Both element mappers
 * are looked up once when the class loads and are shared by every call.
 */
package com.bralerix.model.keyboard;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.model.keyboard.gif.Gif;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GifSticker$$JsonObjectMapper extends JsonMapper<GifSticker> {
  /**
   * Looked up once from the LoganSquare registry and reused for every element, so there is no
   * lookup per element.
   */
  private static final JsonMapper<OnlineStickerObject> COM_QISI_MODEL_KEYBOARD_ONLINESTICKEROBJECT__JSONOBJECTMAPPER = LoganSquare.mapperFor(OnlineStickerObject.class);
  private static final JsonMapper<Gif> COM_QISI_MODEL_KEYBOARD_GIF_GIF__JSONOBJECTMAPPER = LoganSquare.mapperFor(Gif.class);

  @Override
  public GifSticker parse(JsonParser jsonParser) throws IOException {
    GifSticker instance = new GifSticker();
    // A parser that has not been advanced yet has no current token, so it is stepped once onto the
    // first token. A parser handed over mid-stream by an outer mapper already sits on the value
    // and is left alone.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything but an object, such as JSON null or an array, gives null. skipChildren first moves
    // past a whole array or object so the caller's parser stays in step.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the value of a key that parseField ignored when that value is an object or array.
      // For values parseField consumed, the parser already sits on the closing token, so this does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GifSticker instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("gifList".equals(fieldName)) {
      // A JSON null or any other non-array value clears the list instead of keeping the old one.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Gif> gifs = new ArrayList<Gif>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // An element that is not an object comes back as null and is still added, so the list
          // can hold nulls. serialize skips them.
          Gif gif = COM_QISI_MODEL_KEYBOARD_GIF_GIF__JSONOBJECTMAPPER.parse(jsonParser);
          gifs.add(gif);
        }
        instance.gifList = gifs;
      } else {
        instance.gifList = null;
      }
    } else if ("stickerList".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<OnlineStickerObject> stickers = new ArrayList<OnlineStickerObject>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          OnlineStickerObject sticker = COM_QISI_MODEL_KEYBOARD_ONLINESTICKEROBJECT__JSONOBJECTMAPPER.parse(jsonParser);
          stickers.add(sticker);
        }
        instance.stickerList = stickers;
      } else {
        instance.stickerList = null;
      }
    }
  }

  @Override
  public void serialize(GifSticker object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Gif> gifList = object.gifList;
    // A null list leaves out the key entirely, so parsing the output leaves gifList untouched.
    if (gifList != null) {
      jsonGenerator.writeFieldName("gifList");
      jsonGenerator.writeStartArray();
      for (Gif gif : gifList) {
        if (gif != null) {
          // true makes each element its own {...} object inside the array.
          COM_QISI_MODEL_KEYBOARD_GIF_GIF__JSONOBJECTMAPPER.serialize(gif, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<OnlineStickerObject> stickerList = object.stickerList;
    if (stickerList != null) {
      jsonGenerator.writeFieldName("stickerList");
      jsonGenerator.writeStartArray();
      for (OnlineStickerObject sticker : stickerList) {
        if (sticker != null) {
          COM_QISI_MODEL_KEYBOARD_ONLINESTICKEROBJECT__JSONOBJECTMAPPER.serialize(sticker, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
