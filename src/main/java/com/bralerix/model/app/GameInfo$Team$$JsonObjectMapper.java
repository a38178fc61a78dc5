/*
 * Reads and writes a GameInfo.Team as a JSON object with the keys "name" and "icon", using the
 * streaming Jackson parser and generator that LoganSquare passes in. parse walks the object key by
 * key and hands each value to parseField, and serialize writes only the fields that are not null.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class GameInfo$Team$$JsonObjectMapper extends JsonMapper<GameInfo.Team> {
  @Override
  public GameInfo.Team parse(JsonParser jsonParser) throws IOException {
    GameInfo.Team instance = new GameInfo.Team();
    // A fresh parser has no current token yet, so it is advanced once; when the parser is reading
    // a nested value, it already sits on that value.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as JSON null or a string, is skipped whole and yields
    // null rather than an empty Team.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField, this steps over an object or array value of an unknown key, so the loop
      // resumes at the next key; on a scalar value it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GameInfo.Team instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString((String) null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(GameInfo.Team object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.icon != null) {
      jsonGenerator.writeStringField("icon", object.icon);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
