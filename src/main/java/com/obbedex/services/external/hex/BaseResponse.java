package com.obbedex.services.external.hex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Every answer of the backend: {"code": int, "msg": string, ...}. Code 0 is success; 1302 means
 * "not yet, keep polling" (WeChat QR), 1001 that the user must pass the pre-login check
 * first ({@link HttpCallback#onAuthRequired}), 3002 a WeChat login that must bind a mobile first, 2001 and
 * 3001 a bind that went on (the result is still a login); any other code is an error.
 * <p>
 * {@link #fromJson} fills a response type from JSON: a field's key is the one named by
 * {@link SerializedNameAnnotation} or {@link FieldName}, else the field name in snake case
 * ({@code gameUid} → {@code game_uid}). Missing keys leave the field as it is.
 */
public class BaseResponse {
    public static final int CODE_OK = 0;
    public static final int CODE_AUTH_REQUIRED = 1001;
    public static final int CODE_PENDING = 1302;
    public static final int CODE_BIND_MOBILE = 3002;

    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    static <T> T fromJson(JSONObject json, Class<T> type) throws ReflectiveOperationException, JSONException {
        T obj = type.getDeclaredConstructor().newInstance();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                String key = keyOf(f);
                if (!Modifier.isStatic(f.getModifiers()) && !json.isNull(key)) {
                    f.setAccessible(true);
                    f.set(obj, convert(json.get(key), f.getGenericType()));
                }
            }
        }
        return obj;
    }

    private static String keyOf(Field f) {
        SerializedNameAnnotation a = f.getAnnotation(SerializedNameAnnotation.class);
        FieldName b = f.getAnnotation(FieldName.class);
        return a != null ? a.value() : b != null ? b.value()
                : f.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
    }

    private static Object convert(Object v, Type type) throws ReflectiveOperationException, JSONException {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (c == String.class) {
            return String.valueOf(v);
        } else if (c == int.class || c == Integer.class) {
            return ((Number) v).intValue();
        } else if (c == long.class || c == Long.class) {
            return ((Number) v).longValue();
        } else if (c == double.class || c == Double.class) {
            return ((Number) v).doubleValue();
        } else if (c == byte.class || c == Byte.class) {
            return ((Number) v).byteValue();
        } else if (c == boolean.class || c == Boolean.class) {
            return v;
        } else if (List.class.isAssignableFrom(c)) {
            Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), item));
            }
            return list;
        }
        return fromJson((JSONObject) v, c);
    }
}
