package com.bralerix.model.keyboard;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class GiphyGif$GiphyGifImagesItem$$JsonObjectMapper extends JsonMapper<GiphyGif.GiphyGifImagesItem> {
  @Override
  public GiphyGif.GiphyGifImagesItem parse(g jsonParser) throws IOException {
    GiphyGif.GiphyGifImagesItem instance = new GiphyGif.GiphyGifImagesItem();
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
  public void parseField(GiphyGif.GiphyGifImagesItem instance, String fieldName, g jsonParser) throws IOException {
    // Only height, size, url and width are kept; other keys are skipped.
    if ("height".equals(fieldName)) {
      instance.height = jsonParser.a((String) null);
    } else if ("size".equals(fieldName)) {
      instance.size = jsonParser.a((String) null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.a((String) null);
    } else if ("width".equals(fieldName)) {
      instance.width = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(GiphyGif.GiphyGifImagesItem object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // Each field is written only when non-null, so an item with every field null serializes as {}
    // when writeStartAndEnd is true.
    if (object.height != null) {
      jsonGenerator.a("height", object.height);
    }
    if (object.size != null) {
      jsonGenerator.a("size", object.size);
    }
    if (object.url != null) {
      jsonGenerator.a("url", object.url);
    }
    if (object.width != null) {
      jsonGenerator.a("width", object.width);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
