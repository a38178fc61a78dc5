/*
 * Reads and writes a DictDownloadData object, mapping each key to its field. Keys it does not know
 * are skipped when reading. Null strings are left out when writing, but the numbers are always
 * written, so a missing number reads back as 0.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class DictDownloadData$$JsonObjectMapper extends JsonMapper<DictDownloadData> {
  @Override
  public DictDownloadData parse(JsonParser jsonParser) throws IOException {
    DictDownloadData instance = new DictDownloadData();
    // An unstarted parser is advanced to its first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Input that is not an object is skipped whole and answered with null.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value that was not read, so the loop stays on field names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DictDownloadData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("locale".equals(fieldName)) {
      instance.locale = jsonParser.getValueAsString((String) null);
    } else if ("type".equals(fieldName)) {
      // getValueAsInt gives 0 for null or text that is not a number; a numeric string such as "3"
      // gives 3.
      instance.type = jsonParser.getValueAsInt();
    } else if ("sub_type".equals(fieldName)) {
      instance.subType = jsonParser.getValueAsInt();
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.getValueAsInt();
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString((String) null);
    } else if ("md5".equals(fieldName)) {
      instance.md5 = jsonParser.getValueAsString((String) null);
    } else if ("file_name".equals(fieldName)) {
      instance.fileName = jsonParser.getValueAsString((String) null);
    } else if ("size".equals(fieldName)) {
      // Read as a long, so sizes above 2147483647 bytes are kept.
      instance.size = jsonParser.getValueAsLong();
    }
  }

  @Override
  public void serialize(DictDownloadData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.locale != null) {
      jsonGenerator.writeStringField("locale", object.locale);
    }
    // The int fields are always written, so an unset type is written as 0.
    jsonGenerator.writeNumberField("type", object.type);
    jsonGenerator.writeNumberField("sub_type", object.subType);
    jsonGenerator.writeNumberField("version", object.version);
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (object.md5 != null) {
      jsonGenerator.writeStringField("md5", object.md5);
    }
    if (object.fileName != null) {
      jsonGenerator.writeStringField("file_name", object.fileName);
    }
    // An unknown size is written as 0 as well.
    jsonGenerator.writeNumberField("size", object.size);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
