/*
 * Maps GiphyGif.GiphyGifImages to and from a JSON object in which only "fixed_height_downsampled"
 * is read or written. That key's value is itself an object, handled by the GiphyGifImagesItem
 * mapper. parse passes each key to parseField and skips the rest. serialize writes the key only
 * when the field is non-null.
 */
package com.bralerix.model.keyboard;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class GiphyGif$GiphyGifImages$$JsonObjectMapper extends JsonMapper<GiphyGif.GiphyGifImages> {
  private static final JsonMapper<GiphyGif.GiphyGifImagesItem> COM_QISI_MODEL_KEYBOARD_GIPHYGIF_GIPHYGIFIMAGESITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(GiphyGif.GiphyGifImagesItem.class);

  @Override
  public GiphyGif.GiphyGifImages parse(JsonParser jsonParser) throws IOException {
    GiphyGif.GiphyGifImages instance = new GiphyGif.GiphyGifImages();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input such as JSON null gives null instead of an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Any other key, for example a sibling object holding another rendition, has its whole value
      // skipped here, so the loop resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GiphyGif.GiphyGifImages instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("fixed_height_downsampled".equals(fieldName)) {
      // A non-object value here makes the nested mapper return null, which clears the field.
      instance.fixedHeightDownsampled = COM_QISI_MODEL_KEYBOARD_GIPHYGIF_GIPHYGIFIMAGESITEM__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(GiphyGif.GiphyGifImages object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // When the field is null and writeStartAndEnd is true, serialize writes just {}.
    if (object.fixedHeightDownsampled != null) {
      jsonGenerator.writeFieldName("fixed_height_downsampled");
      COM_QISI_MODEL_KEYBOARD_GIPHYGIF_GIPHYGIFIMAGESITEM__JSONOBJECTMAPPER.serialize(object.fixedHeightDownsampled, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
