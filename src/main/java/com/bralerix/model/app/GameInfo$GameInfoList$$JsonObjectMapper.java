/*
 * Reads and writes a GameInfo.GameInfoList, which holds an int current and a list of games. Each
 * list element goes to the GameInfo mapper from its first token, and unknown keys are skipped when
 * reading. When writing, current is always written, and the list is written only when non-null.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GameInfo$GameInfoList$$JsonObjectMapper extends JsonMapper<GameInfo.GameInfoList> {
  /**
   * All game elements are read and written through this one shared mapper.
   */
  private static final JsonMapper<GameInfo> GAMEINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(GameInfo.class);

  @Override
  public GameInfo.GameInfoList parse(JsonParser jsonParser) throws IOException {
    GameInfo.GameInfoList instance = new GameInfo.GameInfoList();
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
      // Moves past any unread nested value so each pass starts on a field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GameInfo.GameInfoList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("current".equals(fieldName)) {
      // A missing or unconvertible current reads as 0.
      instance.current = jsonParser.getValueAsInt();
    } else if ("list".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<GameInfo> collection = new ArrayList<GameInfo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Unlike the album list, an element that is not an object is kept in the list as a null
          // entry.
          collection.add(GAMEINFO__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.list = collection;
      } else {
        // A list value that is not an array leaves the list null rather than empty.
        instance.list = null;
      }
    }
  }

  @Override
  public void serialize(GameInfo.GameInfoList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("current", object.current);
    List<GameInfo> listList = object.list;
    if (listList != null) {
      jsonGenerator.writeFieldName("list");
      jsonGenerator.writeStartArray();
      for (GameInfo element : listList) {
        // Null entries are not written, so a list that was read with null entries comes back
        // shorter when it is read again.
        if (element != null) {
          GAMEINFO__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
