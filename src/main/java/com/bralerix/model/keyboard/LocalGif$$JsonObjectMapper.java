package com.bralerix.model.keyboard;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class LocalGif$$JsonObjectMapper extends JsonMapper<LocalGif> {
  @Override
  public LocalGif parse(g jsonParser) throws IOException {
    LocalGif instance = new LocalGif();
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
  public void parseField(LocalGif instance, String fieldName, g jsonParser) throws IOException {
    // Keys match the Java field names exactly, and unknown keys are ignored.
    if ("gifSize".equals(fieldName)) {
      instance.gifSize = jsonParser.m();
    } else if ("gifSourceUrl".equals(fieldName)) {
      instance.gifSourceUrl = jsonParser.a((String) null);
    } else if ("gifUrl".equals(fieldName)) {
      instance.gifUrl = jsonParser.a((String) null);
    } else if ("mp4Size".equals(fieldName)) {
      instance.mp4Size = jsonParser.m();
    } else if ("mp4Url".equals(fieldName)) {
      instance.mp4Url = jsonParser.a((String) null);
    } else if ("preViewUrl".equals(fieldName)) {
      instance.preViewUrl = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(LocalGif object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // gifSize and mp4Size are always written, 0 included, while null URLs are omitted.
    jsonGenerator.a("gifSize", object.gifSize);
    if (object.gifSourceUrl != null) {
      jsonGenerator.a("gifSourceUrl", object.gifSourceUrl);
    }
    if (object.gifUrl != null) {
      jsonGenerator.a("gifUrl", object.gifUrl);
    }
    jsonGenerator.a("mp4Size", object.mp4Size);
    if (object.mp4Url != null) {
      jsonGenerator.a("mp4Url", object.mp4Url);
    }
    if (object.preViewUrl != null) {
      jsonGenerator.a("preViewUrl", object.preViewUrl);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
