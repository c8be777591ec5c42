// Stand-in for the SmartFox client API: a typed key/value container.
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A getter answers null for a missing key and throws ClassCastException for a value of another
 * type; a put refuses a null value.
 */
public class SFSObject implements ISFSObject
{
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();

    private void put(String key, Object value)
    {
        if (value == null)
            throw new IllegalArgumentException("SFSObject requires a non-null value, key: " + key);
        data.put(key, value);
    }

    public boolean containsKey(String key) { return data.containsKey(key); }

    public Boolean getBool(String key) { return (Boolean) data.get(key); }

    public Integer getInt(String key) { return (Integer) data.get(key); }

    public Long getLong(String key) { return (Long) data.get(key); }

    public Float getFloat(String key) { return (Float) data.get(key); }

    public String getUtfString(String key) { return (String) data.get(key); }

    public ISFSObject getSFSObject(String key) { return (ISFSObject) data.get(key); }

    public Object getClass(String key) { return data.get(key); }

    /**
     * Prints the map's toString, not the library's indented tree dump.
     */
    public String getDump() { return data.toString(); }

    public String getHexDump()
    {
        StringBuilder sb = new StringBuilder();
        // Hex of the dump text's bytes in the default charset, where the library's hex dump shows
        // the binary serialized form.
        for (byte b : getDump().getBytes())
            sb.append(String.format("%02X ", b));
        return sb.toString().trim();
    }

    public void putBool(String key, boolean value) { put(key, value); }

    public void putInt(String key, int value) { put(key, value); }

    public void putLong(String key, long value) { put(key, value); }

    public void putFloat(String key, float value) { put(key, value); }

    public void putUtfString(String key, String value) { put(key, value); }

    public void putByteArray(String key, byte[] value) { put(key, value); }

    public void putLongArray(String key, Collection<Long> value) { put(key, new ArrayList<Long>(value)); }

    public void putUtfStringArray(String key, Collection<String> value) { put(key, new ArrayList<String>(value)); }

    public void putSFSArray(String key, ISFSArray value) { put(key, value); }

    public void putSFSObject(String key, ISFSObject value) { put(key, value); }

    /**
     * Stores the object itself, so getClass returns the same instance, while the library
     * serializes it and builds a new one on reading.
     */
    public void putClass(String key, Object value) { put(key, value); }
}
