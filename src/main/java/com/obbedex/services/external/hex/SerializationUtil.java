/*
 * Java serialization to and from bytes, and a checked copy of a deserialized map. Bytes that are
 * not a serialized object, or an object that cannot be serialized, end in IllegalArgumentException.
 */
package com.obbedex.services.external.hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SerializationUtil {

    public static byte[] serialize(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The same entries typed as K to V; throws ClassCastException at the first key or value of another type. */
    public static <K, V> HashMap<K, V> castMap(HashMap<?, ?> map, Class<K> keyType, Class<V> valueType) {
        HashMap<K, V> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(keyType.cast(entry.getKey()), valueType.cast(entry.getValue()));
        }
        return result;
    }
}
