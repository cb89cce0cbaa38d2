/*
 * Stand-in for the ICE JNI Registry library: a REG_SZ value.
 */
package com.ice.jni.registry;

import java.nio.charset.StandardCharsets;

public class RegStringValue extends RegistryValue {
    static final String TYPE = "REG_SZ";
    private final String data;

    public RegStringValue(RegistryKey key, String name, String data) {
        super(key, name);
        this.data = data;
    }

    @Override
    public byte[] getByteData() {
        return data.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    String store() {
        return TYPE + ":" + data;
    }
}
