/*
 * Turns Retrofit response bodies into model objects through LoganSquare. Retrofit asks
 * responseBodyConverter about each declared return type, and mapperFor finds a JsonMapper for a
 * plain class or a parameterized type. The converter it returns streams the body through that
 * mapper. A null answer means this factory declines the type, so Retrofit goes on to the next
 * converter factory.
 */
package com.bralerix.request;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parses response bodies with the LoganSquare mappers of the model classes, generic envelopes
 * (ResultData<T>) included.
 */
final class LoganSquareConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        final JsonMapper<?> mapper = mapperFor(type);
        if (mapper == null) {
            return null;
        }
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                try {
                    // The body is closed in finally, so it is released whether parsing returns or
                    // throws.
                    return mapper.parse(body.byteStream());
                } finally {
                    body.close();
                }
            }
        };
    }

    private static JsonMapper<?> mapperFor(Type type) {
        if (type instanceof Class) {
            return LoganSquare.supports((Class<?>) type) ? LoganSquare.mapperFor((Class<?>) type) : null;
        }
        // For a type such as ResultData<Foo>, the reflect Type is wrapped in the library's own
        // token class through its non-public constructor. Any reflection failure yields null.
        if (type instanceof java.lang.reflect.ParameterizedType) {
            try {
                // LoganSquare builds its type token from a reflect Type only in its own package.
                Class<?> tokenClass = Class.forName(
                        "com.bluelinelabs.logansquare.ParameterizedType$ConcreteParameterizedType");
                Constructor<?> constructor = tokenClass.getDeclaredConstructor(Type.class);
                constructor.setAccessible(true);
                return LoganSquare.mapperFor(
                        (com.bluelinelabs.logansquare.ParameterizedType<?>) constructor.newInstance(type));
            } catch (Exception e) {
                return null;
            }
        }
        // Wildcards, type variables and generic arrays get no mapper.
        return null;
    }
}
