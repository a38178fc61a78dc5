package com.bralerix.model.keyboard;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class LanguageInfo$$JsonObjectMapper extends JsonMapper<LanguageInfo> {
  @Override
  public LanguageInfo parse(g jsonParser) throws IOException {
    LanguageInfo instance = new LanguageInfo();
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

  /**
   * Keys not listed here are ignored, and missing ones leave Java defaults (null, false, 0).
   */
  @Override
  public void parseField(LanguageInfo instance, String fieldName, g jsonParser) throws IOException {
    // JSON keys differ from field names: "name" fills languageName and "layout" fills layouts.
    if ("check_value".equals(fieldName)) {
      instance.checkValue = jsonParser.a((String) null);
    } else if ("download_url".equals(fieldName)) {
      instance.downloadUrl = jsonParser.a((String) null);
    } else if ("extra".equals(fieldName)) {
      instance.extra = jsonParser.a((String) null);
    } else if ("ascii".equals(fieldName)) {
      instance.isAscii = jsonParser.p();
    } else if ("name".equals(fieldName)) {
      instance.languageName = jsonParser.a((String) null);
    } else if ("layout".equals(fieldName)) {
      // Only the raw string is stored here; the layout split is built later, on the first getter
      // call.
      instance.layouts = jsonParser.a((String) null);
    } else if ("locale".equals(fieldName)) {
      instance.locale = jsonParser.a((String) null);
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.m();
    }
  }

  @Override
  public void serialize(LanguageInfo object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    if (object.checkValue != null) {
      jsonGenerator.a("check_value", object.checkValue);
    }
    if (object.downloadUrl != null) {
      jsonGenerator.a("download_url", object.downloadUrl);
    }
    if (object.extra != null) {
      jsonGenerator.a("extra", object.extra);
    }
    // ascii and version are primitives and are always written, even as false and 0.
    jsonGenerator.a("ascii", object.isAscii);
    if (object.languageName != null) {
      jsonGenerator.a("name", object.languageName);
    }
    if (object.layouts != null) {
      jsonGenerator.a("layout", object.layouts);
    }
    if (object.locale != null) {
      jsonGenerator.a("locale", object.locale);
    }
    jsonGenerator.a("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
