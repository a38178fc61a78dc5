package com.bralerix.model.keyboard;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class GiphyGif$$JsonObjectMapper extends JsonMapper<GiphyGif> {
  private static final JsonMapper<GiphyGif.GiphyGifImages> COM_QISI_MODEL_KEYBOARD_GIPHYGIF_GIPHYGIFIMAGES__JSONOBJECTMAPPER = LoganSquare.mapperFor(GiphyGif.GiphyGifImages.class);

  /**
   * Returns null when the value is not a JSON object. Only id, images and type are read; other
   * keys are ignored.
   */
  @Override
  public GiphyGif parse(g jsonParser) throws IOException {
    GiphyGif instance = new GiphyGif();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(GiphyGif instance, String fieldName, g jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.id = jsonParser.a((String) null);
    } else if ("images".equals(fieldName)) {
      // images is a nested object; a non-object value here leaves images null.
      instance.images = COM_QISI_MODEL_KEYBOARD_GIPHYGIF_GIPHYGIFIMAGES__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("type".equals(fieldName)) {
      instance.type = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(GiphyGif object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // Null fields are omitted rather than written as JSON null, so a round trip keeps them null.
    if (object.id != null) {
      jsonGenerator.a("id", object.id);
    }
    if (object.images != null) {
      jsonGenerator.a("images");
      COM_QISI_MODEL_KEYBOARD_GIPHYGIF_GIPHYGIFIMAGES__JSONOBJECTMAPPER.serialize(object.images, jsonGenerator, true);
    }
    if (object.type != null) {
      jsonGenerator.a("type", object.type);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
