/*
 * Stand-in for the ICE JNI Registry library: a REG_DWORD value. Its byte data is the four bytes
 * of the number, big-endian.
 */
package com.ice.jni.registry;

import java.nio.ByteBuffer;

public class RegDWordValue extends RegistryValue {
    static final String TYPE = "REG_DWORD";
    private int data;

    public RegDWordValue(RegistryKey key, String name) {
        super(key, name);
    }

    public void setData(int data) {
        this.data = data;
    }

    @Override
    public byte[] getByteData() {
        return ByteBuffer.allocate(4).putInt(data).array();
    }

    @Override
    String store() {
        return TYPE + ":" + data;
    }
}
