package com.bralerix.model.keyboard;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class GiphyGif$GiphyGifImages$$JsonObjectMapper extends JsonMapper<GiphyGif.GiphyGifImages> {
  private static final JsonMapper<GiphyGif.GiphyGifImagesItem> COM_QISI_MODEL_KEYBOARD_GIPHYGIF_GIPHYGIFIMAGESITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(GiphyGif.GiphyGifImagesItem.class);

  @Override
  public GiphyGif.GiphyGifImages parse(g jsonParser) throws IOException {
    GiphyGif.GiphyGifImages instance = new GiphyGif.GiphyGifImages();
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
  public void parseField(GiphyGif.GiphyGifImages instance, String fieldName, g jsonParser) throws IOException {
    // Only the fixed_height_downsampled rendition is read; any other image keys are dropped.
    if ("fixed_height_downsampled".equals(fieldName)) {
      instance.fixedHeightDownsampled = COM_QISI_MODEL_KEYBOARD_GIPHYGIF_GIPHYGIFIMAGESITEM__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(GiphyGif.GiphyGifImages object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    if (object.fixedHeightDownsampled != null) {
      // The key is written first, then the nested mapper writes the value as a complete object
      // because it is passed true.
      jsonGenerator.a("fixed_height_downsampled");
      COM_QISI_MODEL_KEYBOARD_GIPHYGIF_GIPHYGIFIMAGESITEM__JSONOBJECTMAPPER.serialize(object.fixedHeightDownsampled, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
