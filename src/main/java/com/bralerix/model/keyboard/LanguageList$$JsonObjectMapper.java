package com.bralerix.model.keyboard;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;

public final class LanguageList$$JsonObjectMapper extends JsonMapper<LanguageList> {
  private static final JsonMapper<LanguageInfo> COM_QISI_MODEL_KEYBOARD_LANGUAGEINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(LanguageInfo.class);

  @Override
  public LanguageList parse(g jsonParser) throws IOException {
    LanguageList instance = new LanguageList();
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
  public void parseField(LanguageList instance, String fieldName, g jsonParser) throws IOException {
    if ("subtype_list".equals(fieldName)) {
      // A non-array value such as null leaves languageList null; [] gives a zero-length array.
      if (jsonParser.c() == j.START_ARRAY) {
        ArrayList<LanguageInfo> languages = new ArrayList<LanguageInfo>();
        while (jsonParser.a() != j.END_ARRAY) {
          // Non-object entries parse to null and keep their slot in the array.
          LanguageInfo info = COM_QISI_MODEL_KEYBOARD_LANGUAGEINFO__JSONOBJECTMAPPER.parse(jsonParser);
          languages.add(info);
        }
        // Entries are collected in a list first, then copied into an array of the same size.
        instance.languageList = languages.toArray(new LanguageInfo[languages.size()]);
      } else {
        instance.languageList = null;
      }
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.m();
    }
  }

  @Override
  public void serialize(LanguageList object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    LanguageInfo[] languageList = object.languageList;
    if (languageList != null) {
      jsonGenerator.a("subtype_list");
      jsonGenerator.a();
      // Null entries are skipped on write, so a reparse yields a shorter array.
      for (LanguageInfo info : languageList) {
        if (info != null) {
          COM_QISI_MODEL_KEYBOARD_LANGUAGEINFO__JSONOBJECTMAPPER.serialize(info, jsonGenerator, true);
        }
      }
      jsonGenerator.b();
    }
    // version is written even when 0, since it is a primitive.
    jsonGenerator.a("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
