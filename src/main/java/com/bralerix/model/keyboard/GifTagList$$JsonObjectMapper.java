package com.bralerix.model.keyboard;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GifTagList$$JsonObjectMapper extends JsonMapper<GifTagList> {
  private static final JsonMapper<GifTag> COM_QISI_MODEL_KEYBOARD_GIFTAG__JSONOBJECTMAPPER = LoganSquare.mapperFor(GifTag.class);

  @Override
  public GifTagList parse(g jsonParser) throws IOException {
    GifTagList instance = new GifTagList();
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
  public void parseField(GifTagList instance, String fieldName, g jsonParser) throws IOException {
    // The JSON key is "tag" while the field is gifTagList, and parse and serialize must use the
    // same key.
    if ("tag".equals(fieldName)) {
      // A non-array value leaves gifTagList null; an empty array gives an empty list.
      if (jsonParser.c() == j.START_ARRAY) {
        ArrayList<GifTag> tags = new ArrayList<GifTag>();
        while (jsonParser.a() != j.END_ARRAY) {
          // Non-object elements come back null and are kept in the list.
          GifTag tag = COM_QISI_MODEL_KEYBOARD_GIFTAG__JSONOBJECTMAPPER.parse(jsonParser);
          tags.add(tag);
        }
        instance.gifTagList = tags;
      } else {
        instance.gifTagList = null;
      }
    }
  }

  @Override
  public void serialize(GifTagList object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    List<GifTag> gifTagList = object.gifTagList;
    if (gifTagList != null) {
      jsonGenerator.a("tag");
      jsonGenerator.a();
      // Null tags are skipped, so the written array can be shorter than the list.
      for (GifTag tag : gifTagList) {
        if (tag != null) {
          COM_QISI_MODEL_KEYBOARD_GIFTAG__JSONOBJECTMAPPER.serialize(tag, jsonGenerator, true);
        }
      }
      jsonGenerator.b();
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
