/*
 * Reads and writes a Gif: its string keys, the int "index", and the three renditions "tinyGif",
 * "gif" and "mp4", each a nested Media object handled by the shared Media mapper. parse loops over
 * the keys of one object and sends each value to parseField, which either reads a scalar or passes
 * the parser to the Media mapper. serialize writes the same keys in a fixed order and nests each
 * rendition as its own object.
 */
package com.bralerix.model.keyboard.gif;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

public final class Gif$$JsonObjectMapper extends JsonMapper<Gif> {
  /**
   * Looked up once when the class loads and shared by all three rendition keys.
   */
  private static final JsonMapper<Gif.Media> GIF_MEDIA__JSONOBJECTMAPPER = LoganSquare.mapperFor(Gif.Media.class);

  @Override
  public Gif parse(JsonParser jsonParser) throws IOException {
    Gif instance = new Gif();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Gif instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString((String) null);
    } else if ("sourceId".equals(fieldName)) {
      instance.sourceId = jsonParser.getValueAsString((String) null);
    } else if ("index".equals(fieldName)) {
      // getValueAsInt gives 0 for a missing or non-numeric value, so an absent index and an index
      // of 0 look the same.
      instance.index = jsonParser.getValueAsInt();
    } else if ("source".equals(fieldName)) {
      instance.source = jsonParser.getValueAsString((String) null);
    } else if ("preview".equals(fieldName)) {
      instance.preview = jsonParser.getValueAsString((String) null);
    } else if ("tinyGif".equals(fieldName)) {
      // The Media mapper leaves the parser on the rendition's closing brace, so the skipChildren
      // in parse has nothing left to skip; a value that is not an object gives a null rendition.
      instance.tinyGif = GIF_MEDIA__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("gif".equals(fieldName)) {
      instance.gif = GIF_MEDIA__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("mp4".equals(fieldName)) {
      instance.mp4 = GIF_MEDIA__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(Gif object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.sourceId != null) {
      jsonGenerator.writeStringField("sourceId", object.sourceId);
    }
    // index is a primitive, so unlike the other keys it is always written, even when it is 0.
    jsonGenerator.writeNumberField("index", object.index);
    if (object.source != null) {
      jsonGenerator.writeStringField("source", object.source);
    }
    if (object.preview != null) {
      jsonGenerator.writeStringField("preview", object.preview);
    }
    if (object.tinyGif != null) {
      jsonGenerator.writeFieldName("tinyGif");
      GIF_MEDIA__JSONOBJECTMAPPER.serialize(object.tinyGif, jsonGenerator, true);
    }
    if (object.gif != null) {
      jsonGenerator.writeFieldName("gif");
      GIF_MEDIA__JSONOBJECTMAPPER.serialize(object.gif, jsonGenerator, true);
    }
    if (object.mp4 != null) {
      jsonGenerator.writeFieldName("mp4");
      GIF_MEDIA__JSONOBJECTMAPPER.serialize(object.mp4, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
