/*
 * Reads and writes a GameInfo object. The two teams are nested objects handled by the Team mapper.
 * The score is a JSON array of numbers collected into an int[]. The other keys are scalar values.
 * Unknown keys are skipped when reading; null references are left out when writing, while time and
 * trueTime are always written.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;

public final class GameInfo$$JsonObjectMapper extends JsonMapper<GameInfo> {
  /**
   * One shared mapper reads and writes both hostTeam and awayTeam.
   */
  private static final JsonMapper<GameInfo.Team> GAMEINFO_TEAM__JSONOBJECTMAPPER = LoganSquare.mapperFor(GameInfo.Team.class);

  @Override
  public GameInfo parse(JsonParser jsonParser) throws IOException {
    GameInfo instance = new GameInfo();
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
      // Skips any nested value that parseField did not read.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GameInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("hostTeam".equals(fieldName)) {
      // A team value that is not an object leaves the team null.
      instance.hostTeam = GAMEINFO_TEAM__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("awayTeam".equals(fieldName)) {
      instance.awayTeam = GAMEINFO_TEAM__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("score".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> collection = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is read with getValueAsInt, so null or text that is not a number becomes
          // 0.
          collection.add(jsonParser.getValueAsInt());
        }
        // The boxed list is copied into a primitive array; for example, [2, 1] becomes int[]{2,
        // 1}.
        int[] array = new int[collection.size()];
        for (int i = 0; i < array.length; i++) {
          array[i] = collection.get(i);
        }
        instance.score = array;
      } else {
        // A missing score stays null, while an empty JSON array gives a zero-length array.
        instance.score = null;
      }
    } else if ("info".equals(fieldName)) {
      instance.info = jsonParser.getValueAsString((String) null);
    } else if ("time".equals(fieldName)) {
      // time is read as a long; a missing or unconvertible value gives 0.
      instance.time = jsonParser.getValueAsLong();
    } else if ("trueTime".equals(fieldName)) {
      instance.trueTime = jsonParser.getValueAsBoolean();
    }
  }

  @Override
  public void serialize(GameInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.hostTeam != null) {
      jsonGenerator.writeFieldName("hostTeam");
      GAMEINFO_TEAM__JSONOBJECTMAPPER.serialize(object.hostTeam, jsonGenerator, true);
    }
    if (object.awayTeam != null) {
      jsonGenerator.writeFieldName("awayTeam");
      GAMEINFO_TEAM__JSONOBJECTMAPPER.serialize(object.awayTeam, jsonGenerator, true);
    }
    if (object.score != null) {
      jsonGenerator.writeFieldName("score");
      jsonGenerator.writeStartArray();
      // Writes the score as a plain JSON array of numbers, in array order.
      for (int element : object.score) {
        jsonGenerator.writeNumber(element);
      }
      jsonGenerator.writeEndArray();
    }
    if (object.info != null) {
      jsonGenerator.writeStringField("info", object.info);
    }
    // time and trueTime are always written, as 0 and false when unset.
    jsonGenerator.writeNumberField("time", object.time);
    jsonGenerator.writeBooleanField("trueTime", object.trueTime);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
