/*
 * Stand-in for the ICE JNI Registry library: a named value of a key. Values are kept as text in
 * java.util.prefs, behind the name of their type.
 */
package com.ice.jni.registry;

public abstract class RegistryValue {
    private final String name;

    protected RegistryValue(RegistryKey key, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract byte[] getByteData();

    /** The type name and the data, as stored. */
    abstract String store();

    static RegistryValue load(RegistryKey key, String name, String stored) {
        int colon = stored.indexOf(':');
        String data = stored.substring(colon + 1);
        if (stored.startsWith(RegDWordValue.TYPE + ":")) {
            RegDWordValue value = new RegDWordValue(key, name);
            value.setData(Integer.parseInt(data));
            return value;
        }
        return new RegStringValue(key, name, data);
    }
}
