/*
 * Holds two strings and turns them into bytes and back by putting them in a map under the keys "0"
 * and "1" and running that map through SerializationUtil.
 */
package com.obbedex.services.external.hex;

import java.util.HashMap;

public class StringPair {
    public String first;
    public String second;


    /**
     * Returns null when the deserialized object or its entries have the wrong type; a missing key
     * leaves the matching field null.
     */
    public static StringPair fromBytes(byte[] data) {
        HashMap<String, String> map;
        try {
            map = SerializationUtil.castMap((HashMap<String, Object>) SerializationUtil.deserialize(data), String.class, String.class);
        } catch (ClassCastException e) {
            return null;
        }
        StringPair stringPair = new StringPair();
        stringPair.first = map.remove("0");
        stringPair.second = map.remove("1");
        return stringPair;
    }


    public byte[] toBytes() {
        // Null fields are still stored under their keys, so fromBytes gives them back as null.
        HashMap<String, String> map = new HashMap<>();
        map.put("0", first);
        map.put("1", second);
        return SerializationUtil.serialize(map);
    }

}
