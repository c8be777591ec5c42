// Stand-in for the SmartFox client API: a typed key/value container.
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;

/**
 * Declares only part of SmartFox's ISFSObject, which also has getDouble, getSFSArray and more.
 */
public interface ISFSObject
{
    boolean containsKey(String key);

    Boolean getBool(String key);

    Integer getInt(String key);

    Long getLong(String key);

    Float getFloat(String key);

    String getUtfString(String key);

    ISFSObject getSFSObject(String key);

    Object getClass(String key);

    String getDump();

    String getHexDump();

    void putBool(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putUtfString(String key, String value);

    void putByteArray(String key, byte[] value);

    void putLongArray(String key, Collection<Long> value);

    void putUtfStringArray(String key, Collection<String> value);

    void putSFSArray(String key, ISFSArray value);

    void putSFSObject(String key, ISFSObject value);

    void putClass(String key, Object value);
}
