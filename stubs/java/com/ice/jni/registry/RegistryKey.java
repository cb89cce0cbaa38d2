/*
 * Stand-in for the ICE JNI Registry library: a registry key over a java.util.prefs node. Its
 * subkeys are the node's children and its values the node's entries. Names match without regard
 * to case, as in the Windows registry; access modes are accepted and not enforced.
 */
package com.ice.jni.registry;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class RegistryKey {
    public static final int ACCESS_WRITE = 2;

    private final Preferences node;
    private final String path;

    RegistryKey(Preferences node, String path) {
        this.node = node;
        this.path = path;
    }

    public RegistryKey openSubKey(String name) throws RegistryException {
        return subKey(name, false);
    }

    public RegistryKey openSubKey(String name, int access) throws RegistryException {
        return subKey(name, false);
    }

    public RegistryKey createSubKey(String name, String className) throws RegistryException {
        return subKey(name, true);
    }

    private RegistryKey subKey(String name, boolean create) throws RegistryException {
        Preferences current = node;
        for (String part : name.split("\\\\")) {
            if (part.isEmpty()) {
                continue;
            }
            String existing = find(childrenNames(current), part);
            if (existing == null && !create) {
                throw new NoSuchKeyException(path + "\\" + name);
            }
            current = current.node(existing != null ? existing : part);
        }
        if (create) {
            flush(current);
        }
        return new RegistryKey(current, path + "\\" + name);
    }

    public void deleteSubKey(String name) throws RegistryException {
        RegistryKey subKey = openSubKey(name);
        try {
            // removeNode drops the whole subtree, so this stub deletes a key that still has
            // subkeys; in the Windows registry, deleting such a key fails.
            subKey.node.removeNode();
        } catch (BackingStoreException e) {
            throw new RegistryException(e.toString());
        }
        flush(node);
    }

    public Enumeration<?> keyElements() throws RegistryException {
        return Collections.enumeration(Arrays.asList(childrenNames(node)));
    }

    public int getNumberSubkeys() throws RegistryException {
        return childrenNames(node).length;
    }

    public String regEnumKey(int index) throws RegistryException {
        return childrenNames(node)[index];
    }

    public void setValue(RegistryValue value) throws RegistryException {
        String existing = find(valueNames(), value.getName());
        node.put(existing != null ? existing : value.getName(), value.store());
        flush(node);
    }

    public RegistryValue getValue(String name) throws RegistryException {
        String existing = existingValue(name);
        return RegistryValue.load(this, existing, node.get(existing, ""));
    }

    public String getStringValue(String name) throws RegistryException {
        String stored = node.get(existingValue(name), "");
        return stored.substring(stored.indexOf(':') + 1);
    }

    public void deleteValue(String name) throws RegistryException {
        node.remove(existingValue(name));
        flush(node);
    }

    /** The stored name of the value, matched without regard to case. */
    private String existingValue(String name) throws RegistryException {
        String existing = find(valueNames(), name);
        if (existing == null) {
            throw new NoSuchValueException(path + "\\" + name);
        }
        return existing;
    }

    /**
     * This body is empty, so the key stays usable afterwards; the real library releases the key's
     * native handle here.
     */
    public void closeKey() throws RegistryException {
    }

    @Override
    public String toString() {
        return path;
    }

    private String[] valueNames() throws RegistryException {
        try {
            return node.keys();
        } catch (BackingStoreException e) {
            throw new RegistryException(e.toString());
        }
    }

    private static String[] childrenNames(Preferences prefs) throws RegistryException {
        try {
            return prefs.childrenNames();
        } catch (BackingStoreException e) {
            throw new RegistryException(e.toString());
        }
    }

    private static void flush(Preferences prefs) throws RegistryException {
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            throw new RegistryException(e.toString());
        }
    }

    private static String find(String[] names, String name) {
        for (String candidate : names) {
            if (candidate.equalsIgnoreCase(name)) {
                return candidate;
            }
        }
        return null;
    }
}
