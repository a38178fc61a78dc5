/*
 * Parses and writes the ResultData envelope for any payload type and hands the single "data" key
 * to the payload's own mapper. The constructor must run before parse or serialize, because it
 * fixes the payload mapper that both of them use. parse then loops over the envelope's keys, and
 * serialize writes "data" as a nested object only when it is set.
 */
package com.bralerix.model.app;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;

import java.io.IOException;

/**
 * Mapper of the generic envelope: LoganSquare builds one per payload type and hands in the
 * payload's type, so "data" is parsed with the payload's own mapper.
 */
public final class ResultData$$JsonObjectMapper<T> extends JsonMapper<ResultData<T>> {
  private final JsonMapper<T> m1ClassJsonMapper;

  public ResultData$$JsonObjectMapper(ParameterizedType type, ParameterizedType typeT, SimpleArrayMap<ParameterizedType, JsonMapper> partialMappers) {
    // Registering this mapper before the payload's mapper is looked up lets a payload type that
    // refers back to the same envelope type get this instance from partialMappers, instead of
    // building mappers without end.
    partialMappers.put(type, this);
    //noinspection unchecked
    m1ClassJsonMapper = LoganSquare.mapperFor(typeT, partialMappers);
  }

  @Override
  public ResultData<T> parse(JsonParser jsonParser) throws IOException {
    ResultData<T> instance = new ResultData<T>();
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
  public void parseField(ResultData<T> instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys other than "data" (status fields of the envelope) are ignored.
    if ("data".equals(fieldName)) {
      // With the object mappers in this document, a "data" value that is not an object, such as
      // JSON null, makes the payload mapper return null, so data stays null.
      instance.data = m1ClassJsonMapper.parse(jsonParser);
    }
  }

  @Override
  public void serialize(ResultData<T> object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.data != null) {
      jsonGenerator.writeFieldName("data");
      // true makes the payload mapper write its own braces, because the envelope has only opened
      // the field name.
      m1ClassJsonMapper.serialize(object.data, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
